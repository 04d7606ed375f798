-- Tables read by SpatialIndexesCacheV1Schema and SpatialIndexesCacheV2Schema, for the spatial
-- tables named in spatial-service.json: parcels (V1) and parcels_v2 (V2).
create table geometries (id bigint primary key);

-- id stays nullable: such a row is indexed by geometry id only.
create table geoobject (id bigint, geometryid bigint, infrastructure_id bigint);

create table parcels (id bigint primary key);

create table parcels_v2 (geometry_id bigint, infrastructure_id bigint);
