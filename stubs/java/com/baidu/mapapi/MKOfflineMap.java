/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): offline maps. A small city list; a
 * download advances 10 % every 100 ms on the main looper, told through MKOfflineMapListener (type 0, the city id);
 * scan() takes the packages "<city id>.dat" found in the external storage's mapoffline folder as downloaded.
 */
package com.baidu.mapapi;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    /** A city of the list: id, name, centre and the size of its package in bytes. */
    static final class City {
        final int id;
        final String name;
        final double latitude, longitude;
        final int size;

        City(int id, String name, double latitude, double longitude, int size) {
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.size = size;
        }

        double kilometresTo(GeoPoint point) {
            double dLat = Math.toRadians(point.getLatitudeE6() / 1e6 - latitude);
            double dLon = Math.toRadians(point.getLongitudeE6() / 1e6 - longitude) * Math.cos(Math.toRadians(latitude));
            return 6371 * Math.hypot(dLat, dLon);
        }
    }

    static final City[] CITIES = {new City(1, "北京", 39.9042, 116.4074, 52_000_000),
            new City(2, "上海", 31.2304, 121.4737, 48_000_000), new City(3, "广州", 23.1291, 113.2644, 41_000_000),
            new City(4, "深圳", 22.5431, 114.0579, 39_000_000), new City(5, "杭州", 30.2741, 120.1551, 33_000_000)};

    private final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    static City nearestCity(GeoPoint point) {
        City nearest = CITIES[0];
        for (City city : CITIES) {
            if (city.kilometresTo(point) < nearest.kilometresTo(point)) {
                nearest = city;
            }
        }
        return nearest;
    }

    private static City city(int id) {
        for (City city : CITIES) {
            if (city.id == id) {
                return city;
            }
        }
        return null;
    }

    public boolean init(BMapManager manager, MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** The maps on the device, null when there is none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return local.isEmpty() ? null : new ArrayList<>(local.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return local.get(cityId);
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> records = new ArrayList<>();
        for (City city : CITIES) {
            if (city.name.equals(name)) {
                MKOLSearchRecord record = new MKOLSearchRecord();
                record.cityID = city.id;
                records.add(record);
            }
        }
        return records;
    }

    private MKOLUpdateElement element(City city, int ratio, int status) {
        MKOLUpdateElement element = new MKOLUpdateElement();
        element.cityID = city.id;
        element.cityName = city.name;
        element.size = city.size;
        element.ratio = ratio;
        element.status = status;
        local.put(city.id, element);
        return element;
    }

    public int scan() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "mapoffline").listFiles();
        int found = 0;
        for (File file : files == null ? new File[0] : files) {
            City city = file.getName().endsWith(".dat") ? city(parse(file.getName().replace(".dat", ""))) : null;
            if (city != null) {
                element(city, 100, MKOLUpdateElement.FINISHED);
                found++;
            }
        }
        return found;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Starts or resumes a city's download. */
    public boolean start(final int cityId) {
        City city = city(cityId);
        if (city == null) {
            return false;
        }
        final MKOLUpdateElement element = local.containsKey(cityId) ? local.get(cityId) : element(city, 0, 0);
        if (element.status == MKOLUpdateElement.FINISHED) {
            return true;
        }
        element.status = MKOLUpdateElement.DOWNLOADING;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (element.status != MKOLUpdateElement.DOWNLOADING || local.get(cityId) != element) {
                    return;
                }
                element.ratio = Math.min(100, element.ratio + 10);
                if (element.ratio == 100) {
                    element.status = MKOLUpdateElement.FINISHED;
                } else {
                    handler.postDelayed(this, 100);
                }
                listener.onGetOfflineMapState(0, cityId);
            }
        }, 100);
        return true;
    }

    public boolean pause(int cityId) {
        MKOLUpdateElement element = local.get(cityId);
        if (element == null || element.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        element.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public boolean remove(int cityId) {
        return local.remove(cityId) != null;
    }
}
