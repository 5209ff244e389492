/*
 * Models one floor or zone of a tour, with the ordered scenes captured in it, its map images and
 * its map position. Scenes enter through addScene, which stamps each with this area's inherited id
 * and with its userId and tourId, and gives an unnamed scene a numbered default label. removeScene
 * takes out a scene and also strips every hotspot in the remaining scenes that links to it.
 * getScenes prunes the backing list before returning it, and updateSceneAreaIds and the lookups
 * read scenes through it, so reading scenes can shrink the list. Display names come from
 * setNameByFloor and getOrdinal, in an English or a Korean form chosen by isKorean().
 */
package io.almetec.android.home3d.main.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.home3d.main.AlmeTecApplication;

import java.util.ArrayList;
import java.util.List;

public class Area extends VR2Model {

    /**
     * Words joined with a number to build floor names; the Korean set puts the floor word after
     * the number, as setNameByFloor shows.
     */
    public static String BASEMENT_PREFIX = "Basement";
    public static String KR_BASEMENT_PREFIX = "지하";
    public static String OUTDOOR_PREFIX = "Outdoor";
    public static String KR_OUTDOOR_PREFIX = "외부공간";
    public static String FLOOR_PREFIX = "Floor";
    public static String KR_FLOOR_SUFFIX = "층";

    /**
     * Values held in type; an area built by either constructor starts as AREA_TYPE_NONE.
     */
    public static String AREA_TYPE_3D = "floorgen";
    public static String AREA_TYPE_CUSTOM = "custom";
    public static String AREA_TYPE_STANDARD = "standard";
    public static String AREA_TYPE_NONE = "none";

    @SerializedName("tourId")
    String tourId;

    @SerializedName("userId")
    String userId;

    /**
     * Has no annotation, so Gson maps it under its field name; the same holds for imapUrl, lat,
     * lng, zoom and scenes.
     */
    String type = AREA_TYPE_NONE;

    @SerializedName("path")
    String path;

    @SerializedName("main_scene")
    String mainSceneId;

    @SerializedName("map_img")
    String mapUrl;

    String imapUrl;

    @SerializedName("map_thumb")
    String mapThumbUrl;

    /**
     * Defaults to 1; lat and lng start at 0 and zoom at 1 until a setter or deserialized values
     * replace them.
     */
    @SerializedName("is_public")
    Integer isPublic = 1;

    Float lat = 0.0f;
    Float lng = 0.0f;
    Float zoom = 1.0f;

    @SerializedName("scenesOrder")
    List<String> scenesOrder = new ArrayList<>();

    /**
     * Backing list of the area's scenes in insertion order; getScenes returns this same list, not
     * a copy.
     */
    ArrayList<Scene> scenes = new ArrayList<>();

    public Area(String tourId, String name) {
        this.tourId = tourId;
        this.name = name;
        type = AREA_TYPE_NONE;
    }

    /**
     * floor is zero-based for ground floors and negative for basements; see setNameByFloor.
     */
    public Area(String tourId, int floor) {
        this.tourId = tourId;
        setNameByFloor(floor);
        type = AREA_TYPE_NONE;
    }

    public void setImapUrl(String imapUrl) {
        this.imapUrl = imapUrl;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public void setLng(Float lng) {
        this.lng = lng;
    }

    public void setMainSceneId(String mainSceneId) {
        this.mainSceneId = mainSceneId;
    }

    public void setMapThumbUrl(String mapThumbUrl) {
        this.mapThumbUrl = mapThumbUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScenes(ArrayList<Scene> scenes) {
        this.scenes = scenes;
    }

    public void setScenesOrder(List<String> scenesOrder) {
        this.scenesOrder = scenesOrder;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZoom(Float zoom) {
        this.zoom = zoom;
    }

    /**
     * Floor 0 is named as the first floor. In English, 0 gives "1st Floor", 1 gives "2nd Floor"
     * and -1 gives "1st Basement". In Korean, a non-negative floor puts floor+1 before the suffix,
     * and a negative one puts the basement prefix before -floor, so -2 names the second basement
     * level.
     */
    public void setNameByFloor(int floor) {
        if (AlmeTecApplication.isKorean()) {
            if (floor < 0) {
                name = KR_BASEMENT_PREFIX + " " + Integer.toString(-floor) + " " + KR_FLOOR_SUFFIX;
            } else {
                name = Integer.toString(floor + 1) + " " + KR_FLOOR_SUFFIX;
            }
        } else {
            if (floor < 0) {
                name = getOrdinal(-floor) + " " + BASEMENT_PREFIX;
            } else {
                name = getOrdinal(floor + 1) + " " + FLOOR_PREFIX;
            }
        }
    }

    /**
     * The default label counts the scenes already held, so with two scenes present an unnamed new
     * one becomes "Scene 3" or its Korean form; a scene that already has a name keeps it. The
     * count reads the backing list directly, without the pruning getScenes does. Returns the same
     * scene object it was passed.
     */
    public Scene addScene(Scene scene) {
        scene.setAreaId(id);
        scene.setUserId(userId);
        scene.setTourId(tourId);
        if (TextUtils.isEmpty(scene.getName())) {
            int no = scenes.size() + 1;
            if (AlmeTecApplication.isKorean()) {
                scene.setName("360 사진 " + no);
            } else {
                scene.setName("Scene " + no);
            }
        }
        scenes.add(scene);
        return scene;
    }

    /**
     * Moves every remaining scene to newAreaId. Unnamed scenes are numbered by their position
     * among unnamed scenes only, starting at 1, so with scenes [named, unnamed, unnamed] the last
     * two get 1 and 2.
     */
    public void updateSceneAreaIds(String newAreaId) {
        int no = 0;
        for (Scene scene : getScenes()) {
            scene.setAreaId(newAreaId);
            if (TextUtils.isEmpty(scene.getName())) {
                if (AlmeTecApplication.isKorean()) {
                    no++;
                    scene.setName("360 사진 "+no);
                } else {
                    no++;
                    scene.setName("Scene " + no);
                }
            }
        }
    }

    /**
     * Never returns null: a null or empty name comes back as an empty string.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            return name;
        }
    }

    public String getTourId() {
        return tourId;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }


    public String getPath() {
        return path;
    }

    public String getMainSceneId() {
        return mainSceneId;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getImapUrl() {
        return imapUrl;
    }

    public String getMapThumbUrl() {
        return mapThumbUrl;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLng() {
        return lng;
    }

    public Float getZoom() {
        return zoom;
    }

    public List<String> getScenesOrder() {
        return scenesOrder;
    }

    /**
     * Linear search by id; returns the index of the first match, or -1 when none matches.
     */
    public int getAreaSceneIndexById(String sceneId) {
        int sIndex = -1;
        for (int i=0; i<scenes.size(); i++) {
            if (getScenes().get(i).getId().equals(sceneId)) {
                sIndex = i;
                break;
            }
        }
        return sIndex;
    }

    /**
     * Returns null when no scene has that id.
     */
    public Scene getAreaSceneById(String sceneId) {
        int sIndex = getAreaSceneIndexById(sceneId);
        if (sIndex > -1) {
            return getScenes().get(sIndex);
        }
        return null;
    }

    /**
     * Appends an English ordinal suffix. Remainders 11 to 13 of 100 always take "th", so 12 gives
     * "12th" and 112 gives "112th"; otherwise the last digit picks the suffix, so 21 gives "21st"
     * and 23 gives "23rd".
     */
    public static String getOrdinal(int day) {
        String[] suffixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        switch (day % 100) {
            case 11:
            case 12:
            case 13:
                return day + "th";
            default:
                return day + suffixes[day % 10];

        }
    }

    /**
     * Default label for a new floor from a zero-based index: 0 gives "New Floor 1", or its Korean
     * form.
     */
    public static String getFloorName(int i) {
        if (AlmeTecApplication.isKorean()) {
            return "새 층 "+String.valueOf(i+1);
        } else {
            return "New Floor "+String.valueOf(i+1);
        }
    }


    /**
     * Removes only the first scene with a matching id. The hotspot pass then walks the remaining
     * scenes and deletes each hotspot whose linked scene id equals id.
     */
    public void removeScene(String id) {
        // remove from area scenes
        for (int i=0; i<scenes.size(); i++) {
            if (scenes.get(i).getId().equals(id)) {
                scenes.remove(i);
                break;
            }
        }
        // remove from other scene hotspots
        for (int i=0; i<scenes.size(); i++) {
            Scene sc = scenes.get(i);
            for (int h=0; h<sc.getHotspots().size(); h++) {
                Hotspot ho = sc.getHotspots().get(h);
                if (ho.getLinkedSceneId().equals(id)) {
                    sc.removeHotspotByIndex(h);
                    // Steps back because the removal shifts later hotspots down by one; without it
                    // the next hotspot would be skipped.
                    h--;
                }
            }
        }
    }

    /**
     * Makes the first scene in the backing list the main scene; does nothing when there are no
     * scenes.
     */
    public void setNextScene() {
        if (scenes.size() > 0) {
            setMainSceneId(scenes.get(0).id);
        }
    }

    /**
     * Permanently removes every scene whose IUrl is null or empty from the backing list, then
     * returns that list itself, so a caller's changes to the result change this area.
     */
    public ArrayList<Scene> getScenes() {
        ArrayList<Scene> tmpScenes = new ArrayList<>();
        for (Scene scene: scenes) {
            if (TextUtils.isEmpty(scene.getIUrl())) {
                tmpScenes.add(scene);
            }
        }
        // Removal waits until after the loop, since removing inside the for-each loop over scenes
        // would throw ConcurrentModificationException.
        scenes.removeAll(tmpScenes);

        return scenes;
    }
}
