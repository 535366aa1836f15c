package com.zalsavo.faar.protocol;

/**
 * A place with a fence, either a polygon or (when there is no polygon) a circle. Places of the same
 * kind are equal when their ids are.
 */
public abstract class Place {
    private Long id;
    private String name;
    private GeoFencePolygon geoFencePolygon;
    private GeoFenceCircle geoFenceCircle;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GeoFencePolygon getGeoFencePolygon() {
        return geoFencePolygon;
    }

    public void setGeoFencePolygon(GeoFencePolygon geoFencePolygon) {
        this.geoFencePolygon = geoFencePolygon;
    }

    public GeoFenceCircle getGeoFenceCircle() {
        return geoFenceCircle;
    }

    public void setGeoFenceCircle(GeoFenceCircle geoFenceCircle) {
        this.geoFenceCircle = geoFenceCircle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Place other = (Place) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return 31 * getClass().getName().hashCode() + (id == null ? 0 : id.hashCode());
    }
}
