/*
 * Pairs an identifier string with an integer storage-type code. AdiuStorage builds these models
 * and can flatten a list of them into plain strings.
 */
package com.autonavi.minimap.adiu.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdiuModel implements Serializable {
    private String adiu;
    private int type;

    AdiuModel(String adiu, int type) {
        this.adiu = adiu;
        this.type = type;
    }

    public String getAdiu() {
        return adiu;
    }

    public int getType() {
        return type;
    }

    /**
     * Keeps the list order and returns null, not an empty list, when the input is null.
     */
    static List<String> toAdiuStrings(List<AdiuModel> models) {
        if (models == null) {
            return null;
        }

        List<String> adius = new ArrayList<>();
        for (AdiuModel model : models) {
            adius.add(model.getAdiu());
        }
        return adius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdiuModel)) return false;

        AdiuModel that = (AdiuModel) o;

        // Equality needs both the type and the string to match, which are the same two fields
        // hashCode mixes, so equal models hash alike.
        if (getType() != that.getType()) return false;
        return getAdiu().equals(that.getAdiu());

    }

    @Override
    public int hashCode() {
        int result = getAdiu().hashCode();
        result = 31 * result + getType();
        return result;
    }

    @Override
    public String toString() {
        return "AdiuModel{" +
                "adiu='" + adiu + '\'' +
                ", type=" + type +
                '}';
    }
}
