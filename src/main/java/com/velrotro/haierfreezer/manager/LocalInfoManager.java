/*
 * Builds an in-memory province, city and district tree from three CSV assets. init reads
 * provinces, then cities, then districts, each into a flat SparseArray keyed by code. It links
 * each city or district to its parent through the parent code in the third column and also adds it
 * to that parent's own child map. The name lookups use exact equality in a linear scan, so they
 * find nothing until init has run.
 */
package com.velrotro.haierfreezer.manager;

import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LocalInfoManager {


    public static final String tag = LocalInfoManager.class.getSimpleName();

    /**
     * Province lines are "code,name", and city and district lines are "code,name,parentCode".
     * Every line, including any header, is parsed as data.
     */
    private static String FILE_PROVINCES = "provinces.csv";
    private static String FILE_CITIES = "cities.csv";
    private static String FILE_DISTRICTS = "districts.csv";

    /**
     * Flat indexes by numeric code, where a later line with the same code replaces the earlier
     * entry.
     */
    private SparseArray<Province> provinces;
    private SparseArray<City> cities;
    private SparseArray<District> districts;

    private static volatile LocalInfoManager localInfoManager;

    private LocalInfoManager() {
        provinces = new SparseArray<>();
        cities = new SparseArray<>();
        districts = new SparseArray<>();
    }

    public static LocalInfoManager getInstance() {
        if (localInfoManager == null) {
            synchronized (LocalInfoManager.class) {
                if (localInfoManager == null) {
                    localInfoManager = new LocalInfoManager();
                }
            }
        }
        return localInfoManager;
    }

    /**
     * The file order matters, because cities can find their province, and districts their city,
     * only once the previous file is loaded. A parent code that is missing or unparsable leaves
     * parent null and keeps the entry in the flat map only. Only IOException is caught, so a line
     * with fewer than two comma-separated fields throws ArrayIndexOutOfBoundsException out of
     * init.
     */
    public void init(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_PROVINCES)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] infos = line.split(",");
                Province province = new Province();
                province.code = parseInt(infos[0]);
                province.name = infos[1];
                provinces.put(province.code, province);
            }
            // The reader variable is reused, so each earlier file is closed here, and the finally
            // block closes whichever reader is open last.
            reader.close();
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_CITIES)));
            while ((line = reader.readLine()) != null) {
                String[] infos = line.split(",");
                City city = new City();
                city.code = parseInt(infos[0]);
                city.name = infos[1];
                city.parent = provinces.get(parseInt(infos[2]));
                cities.put(city.code, city);
                if (city.parent != null) {
                    city.parent.getCities().put(city.code, city);
                }
            }
            reader.close();
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_DISTRICTS)));
            while ((line = reader.readLine()) != null) {
                String[] infos = line.split(",");
                District district = new District();
                district.code = parseInt(infos[0]);
                district.name = infos[1];
                district.parent = cities.get(parseInt(infos[2]));
                districts.put(district.code, district);
                if (district.parent != null) {
                    district.parent.getDistricts().put(district.code, district);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * SparseArray keeps its keys in ascending order, so with duplicate names the province with the
     * lowest code wins; a null name matches nothing.
     */
    public Province getProvince(String name) {
        for (int i = 0; i < provinces.size(); i++) {
            Province province = provinces.get(provinces.keyAt(i));
            if (province.name.equals(name)) {
                return province;
            }
        }
        return null;
    }

    /**
     * Searches only the cities linked under the named province, so one city name used in two
     * provinces is told apart by province. Either name missing gives null.
     */
    public City getCity(String provinceName, String cityName) {
        Province province = getProvince(provinceName);
        if (province != null) {
            SparseArray<City> cities = province.getCities();
            for (int i = 0; i < cities.size(); i++) {
                City city = cities.get(cities.keyAt(i));
                if (city.name.equals(cityName)) {
                    return city;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Unlike getCity, this scans all districts regardless of city, so a district name shared by
     * several cities returns the one with the lowest code.
     */
    public District getDistrict(String name) {
        for (int i = 0; i < districts.size(); i++) {
            District district = districts.get(districts.keyAt(i));
            if (district.name.equals(name)) {
                return district;
            }
        }
        return null;
    }

    // 解析失败时返回0
    private int parseInt(String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (Exception e) {

        }
        return i;
    }

    public SparseArray<Province> getProvinces() {
        return provinces;
    }

    /**
     * init fills whichever maps are set when it runs, and replacing a map afterwards does not
     * change the parents or child maps already linked.
     */
    public void setProvinces(SparseArray<Province> provinces) {
        this.provinces = provinces;
    }

    public SparseArray<City> getCities() {
        return cities;
    }

    public void setCities(SparseArray<City> cities) {
        this.cities = cities;
    }

    public SparseArray<District> getDistricts() {
        return districts;
    }

    public void setDistricts(SparseArray<District> districts) {
        this.districts = districts;
    }

    /**
     * Non-static inner classes, so each instance belongs to a LocalInfoManager. The child maps
     * start empty, are filled by init and are keyed by child code.
     */
    public class Province {

        public int code;
        public String name;
        private SparseArray<City> cities;

        public Province() {
            cities = new SparseArray<>();
        }

        public SparseArray<City> getCities() {
            return cities;
        }

        public void setCities(SparseArray<City> cities) {
            this.cities = cities;
        }
    }

    public class City {

        public int code;
        public String name;
        public Province parent;
        private SparseArray<District> districts;

        public City() {
            districts = new SparseArray<>();
        }

        public SparseArray<District> getDistricts() {
            return districts;
        }

        public void setDistricts(SparseArray<District> districts) {
            this.districts = districts;
        }
    }

    public class District {

        public int code;
        public String name;
        public City parent;
    }
}
