/*
 * Tour holds one virtual tour: its listing details, its floors (areas) with their scenes, the
 * selected area and scene, and its upload and processing flags. A single current tour lives in the
 * static instance and is mirrored in the local MyDB store under INSTANCE_STORE. getInstance loads
 * it from the store or creates a draft, renew(Tour) replaces and stores it, and removeThis clears
 * both. Areas are the source of truth, and lookups by id walk them in list order. Before JSON
 * export, getGeneratedTour rebuilds the flat v2 sections, scenes, hotspots and tags fields from
 * the areas, overwriting whatever those fields held.
 */
package io.almetec.android.home3d.main.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.gson.Skip;
import io.almetec.android.sdk.main.util.MyDB;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Natural ordering goes through Comparators.UPDATED_DATE, so sorting a list of tours puts the most
 * recently updated first.
 */
public class Tour extends VR2Model implements Comparable<Tour> {


    /**
     * Key under which the current tour is written to and read from MyDB by getThis, renewThis and
     * removeThis.
     */
    public static final String INSTANCE_STORE = "INSTANCE_STORE";
    /**
     * Values for deviceType; a new tour's deviceType starts at 0, which equals
     * DEVICE_TYPE_UNKNOWN.
     */
    public static final int DEVICE_TYPE_UNKNOWN = 0;
    public static final int DEVICE_TYPE_THETA = 1;
    public static final int DEVICE_TYPE_ALMETEC = 2;
    public static final int DEVICE_TYPE_GEAR_360 = 3;
    public static final int DEVICE_TYPE_GALLERY = 4;

    /**
     * Built from the runtime class, so a subclass instance reports its own class name; setTAG can
     * replace it per instance.
     */
    public String TAG = "[" + this.getClass().getName() + "]";

    /**
     * imageUrl also serves as the cover scene URL through getCoverSceneUrl and setCoverSceneUrl.
     */
    String address, imageUrl, property, price, state, transactionType, thumbUrl, sharedThumbUrl;
    double size = 0;
    Float lat = 0f, lng = 0f;
    Integer bedrooms;
    boolean hideAddress = false;
    int remoteId;
    /**
     * isActive treats only the value 0 as active.
     */
    Integer inactive=0;

    /**
     * Read and written under the v2_floors key; every area-based lookup, count and export in this
     * class starts from this list.
     */
    @SerializedName("v2_floors")
    ArrayList<Area> areas = new ArrayList<>();

    /**
     * Held as object references, so after areas is replaced they can point at objects no longer in
     * the list; resetCurrentArea and resetCurrentScene look them up again by id.
     */
    Area currentArea;
    Scene currentScene;
    /**
     * getStatus also puts DRAFT back if the field is ever null.
     */
    String status = Status.DRAFT;
    boolean multiFloor = false;
    /**
     * Floor counts read by makeAreas; for example 2 above ground and 1 below give levels -1, 0 and
     * 1.
     */
    int groundFloor = 0, underGroundFloor = 0;
    boolean outdoorPano = false;
    int scanFloor = 0;
    int deviceType = 0;
    boolean quickShoot = false, shootingModeShown = false;
    /**
     * Compared against ShootingPreference values by isASCMode and isDirectMode.
     */
    int shootingMode;

    @SerializedName("default_map_img")
    String defaultMapImage;

    @SerializedName("v2_hotspot_type")
    String hotspotType;
    /**
     * These four collections are derived: getGeneratedTour replaces them with new ones built from
     * areas on every call.
     */
    @SerializedName("v2_sections")
    ArrayList<Area> sections = new ArrayList<>();
    @SerializedName("v2_scenes")
    ArrayList<Scene> scenes = new ArrayList<>();
    @SerializedName("v2_hotspots")
    LinkedHashMap<String,ArrayList<Hotspot>> hotspots = new LinkedHashMap<>();
    @SerializedName("v2_tags")
    ArrayList<Tag> tags = new ArrayList<>();

    @Skip
    Scene mainScene;
    /**
     * setMainScene sets this id together with mainScene; getMainScene returns only the object.
     */
    @SerializedName("mainSceneId")
    String mainSceneId;

    Hotspot tmpHotspot, copyHotspot;

    @SerializedName("publicTitle")
    String publicTitle;
    @SerializedName("userId")
    String userId;
    /**
     * The field is spelled decsription, but its JSON key is "description".
     */
    @SerializedName("description")
    String decsription;

    @SerializedName("files_path")
    String FilesPath;
    @SerializedName("ascProcessing")
    boolean ascProcessing;
    @SerializedName("ascRequest")
    boolean ascRequest;
    @SerializedName("onProcess")
    boolean onProcess;

    @SerializedName("upload_temp_id")
    String processTempId;


    /**
     * Cached current tour; it stays null until getThis loads it from the store or a renew call
     * sets it.
     */
    static Tour instance;

    /**
     * Tours cached by remote id in memory only; nothing here writes this map to MyDB, and one map
     * is shared by all callers.
     */
    static Map<Integer, Tour> integerMap = new LinkedHashMap<>();

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public void setAscProcessing(boolean ascProcessing) {
        this.ascProcessing = ascProcessing;
    }

    public void setAscRequest(boolean ascRequest) {
        this.ascRequest = ascRequest;
    }

    public void setBedrooms(Integer bedrooms) {
        this.bedrooms = bedrooms;
    }

    public void setCopyHotspot(Hotspot copyHotspot) {
        this.copyHotspot = copyHotspot;
    }

    public void setDecsription(String decsription) {
        this.decsription = decsription;
    }

    public void setDefaultMapImage(String defaultMapImage) {
        this.defaultMapImage = defaultMapImage;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFilesPath(String filesPath) {
        FilesPath = filesPath;
    }

    public void setGroundFloor(int groundFloor) {
        this.groundFloor = groundFloor;
    }

    public void setHideAddress(boolean hideAddress) {
        this.hideAddress = hideAddress;
    }

    public void setHotspotType(String hotspotType) {
        this.hotspotType = hotspotType;
    }

    public void setHotspots(LinkedHashMap<String, ArrayList<Hotspot>> hotspots) {
        this.hotspots = hotspots;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInactive(Integer inactive) {
        this.inactive = inactive;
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

    public void setMultiFloor(boolean multiFloor) {
        this.multiFloor = multiFloor;
    }

    public void setOnProcess(boolean onProcess) {
        this.onProcess = onProcess;
    }

    public void setOutdoorPano(boolean outdoorPano) {
        this.outdoorPano = outdoorPano;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProcessTempId(String processTempId) {
        this.processTempId = processTempId;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setPublicTitle(String publicTitle) {
        this.publicTitle = publicTitle;
    }

    public void setQuickShoot(boolean quickShoot) {
        this.quickShoot = quickShoot;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setScanFloor(int scanFloor) {
        this.scanFloor = scanFloor;
    }

    public void setScenes(ArrayList<Scene> scenes) {
        this.scenes = scenes;
    }

    public void setSections(ArrayList<Area> sections) {
        this.sections = sections;
    }

    public void setSharedThumbUrl(String sharedThumbUrl) {
        this.sharedThumbUrl = sharedThumbUrl;
    }

    public void setShootingMode(int shootingMode) {
        this.shootingMode = shootingMode;
    }

    public void setShootingModeShown(boolean shootingModeShown) {
        this.shootingModeShown = shootingModeShown;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTmpHotspot(Hotspot tmpHotspot) {
        this.tmpHotspot = tmpHotspot;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setUnderGroundFloor(int underGroundFloor) {
        this.underGroundFloor = underGroundFloor;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTAG() {
        return TAG;
    }

    /**
     * Fills an empty value lazily: "none" in automatic (ASC) mode, otherwise "icon". The result is
     * stored, so a later change of shooting mode leaves an already chosen type alone.
     */
    public String getHotspotType() {
        if (TextUtils.isEmpty(hotspotType)){
            if (isASCMode()){
                hotspotType = "none";
            } else {
                hotspotType = "icon";
            }
        }
       return hotspotType;
    }

    public String getDecsription() {
        return decsription;
    }

    public boolean isAscProcessing() {
        return ascProcessing;
    }

    public boolean isAscRequest() {
        return ascRequest;
    }

    public String getUserId() {
        return userId;
    }

    public String getPublicTitle() {
        return publicTitle;
    }

    public Integer getBedrooms() {
        return bedrooms;
    }

    public double getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getProperty() {
        return property;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLng() {
        return lng;
    }

    public boolean isHideAddress() {
        return hideAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSharedThumbUrl() {
        return sharedThumbUrl;
    }

    public boolean isOnProcess() {
        return onProcess;
    }

    public String getFilesPath() {
        return FilesPath;
    }

    public String getProcessTempId() {
        return processTempId;
    }

    public Scene getMainScene() {
        return mainScene;
    }

    public String getDefaultMapImage() {
        return defaultMapImage;
    }

    public Integer getInactive() {
        return inactive;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public String getMainSceneId() {
        return mainSceneId;
    }

    public interface HotspotType{
        String NONE = "none";
        String TEXT_ONLY = "text";
        String ICON_ONLY = "icon";
        String TEXT_ICON = "texticon";
    }

    public interface Status {
        String DRAFT = "DRAFT";
        String UPLOADING = "UPLOADING";
        String PROCESSING = "PROCESSING";
        String PUBLISHED = "PUBLISHED";
        String DELETED = "DELETED";
        String UNPUBLISHED = "UNPUBLISHED";
    }

    /**
     * getThis tries memory first and then the store; only when both are empty is a new DRAFT tour
     * created and persisted through renewThis.
     */
    public static Tour getInstance(){
        if (getThis()==null) {
            Tour tour = new Tour();
            tour.status = Status.DRAFT;
            renewThis(tour);
        }
        return instance;
    }

    public boolean isASCMode() {
        return shootingMode == ShootingPreference.AUTOMATIC.getValue();
    }

    public boolean isDirectMode() {
        return shootingMode == ShootingPreference.DIRECT.getValue();
    }

    public static boolean hasInstance(){
        return getThis() != null;
    }

    /**
     * Clears memory and the store first; otherwise getInstance would load the old stored tour back
     * instead of creating a new draft.
     */
    public static Tour renew(){
        removeThis();
        return getInstance();
    }

    /**
     * Makes the given tour current and writes it to the store.
     */
    public static Tour renew(Tour tour){
        return renewThis(tour);
    }

    /**
     * Returns null while no application instance exists; the static helpers then work on memory
     * alone.
     */
    private static MyDB myDB(){
        if (AlmeTecApplication.getInstance()==null) return null;
        return AlmeTecApplication.getInstance().myDB();
    }

    // Returns the in-memory tour, falling back to the one persisted in the local store
    private static Tour getThis(){
        if (instance != null) {
            return instance;
        }
        MyDB db = myDB();
        if (db==null) return null;
        if (!db.contains(INSTANCE_STORE)) return null;
        // Caching the loaded tour in instance means later calls return it without reading the
        // store again.
        instance = (Tour) db.getObject(INSTANCE_STORE,Tour.class);
        return instance;
    }

    /**
     * instance is set before the store is checked, so the tour becomes current even when no MyDB
     * is available.
     */
    private static Tour renewThis(@NonNull Tour tour){
        instance = tour;
        MyDB db = myDB();
        if (db==null) return instance;
        db.putObject(INSTANCE_STORE, instance);
        return instance;
    }

    /**
     * Sets instance without writing to the store. Passing null makes getInstance load the stored
     * tour, or create and store a new draft.
     */
    public static Tour renewTour(Tour tour){
        instance = tour;
        return getInstance();
    }

    public static void removeThis(){
        instance = null;
        MyDB db = myDB();
        if (db==null) return;
        db.remove(INSTANCE_STORE);
    }

    /**
     * Returns null for an id that was never set; set replaces any tour already held under the same
     * id.
     */
    public static Tour get(Integer remoteId){
        return integerMap.get(remoteId);
    }

    public static void set(Integer remoteId, Tour tour){
        integerMap.put(remoteId,tour);
    }


    public boolean isActive(){
        return inactive.equals(0);
    }

    public String getStatus() {
        if (status == null) status = Status.DRAFT;
        return status;
    }


    public String sceneImageUrl() {
        if (!getStatus().equalsIgnoreCase(Status.DRAFT)) {
            if (getCoverSceneUrl() == null) return getCoverSceneUrl();
            if (getCoverSceneUrl().toLowerCase().startsWith("http")) return getCoverSceneUrl();
            return getCoverSceneUrl();
        } else {
            try {
                return "file://" + getCoverSceneUrl();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public String getCoverSceneUrl() {
        return imageUrl;
    }

    public void setCoverSceneUrl(String url) {
        this.imageUrl = url;
    }

    /**
     * NAME compares the inherited name field without regard to case. The two date comparators
     * compare the second tour to the first, so newer dates come first, and any exception thrown
     * while comparing counts the pair as equal.
     */
    public static class Comparators{
        public static Comparator<Tour> NAME = (tEntry, tEntry2) -> tEntry.name.toLowerCase().compareTo(tEntry2.name.toLowerCase());
        public static Comparator<Tour> CREATED_DATE = (tEntry, tEntry2) -> {
            try {
                return tEntry2.getCreated().compareTo(tEntry.getCreated());
            } catch (Exception e) {
                return 0;
            }
        };
        public static Comparator<Tour> UPDATED_DATE = (tEntry, tEntry2) -> {
            try {
                return tEntry2.getUpdated().compareTo(tEntry.getUpdated());
            } catch (Exception e) {
                return 0;
            }
        };
    }

    /**
     * Gathers every area's scenes into one list and returns its length; unlike sceneSize, it does
     * not catch exceptions.
     */
    public int countScenes() {
        List<Scene> scenes = new ArrayList<>();
        for (Area area : getAreas()) {
            scenes.addAll(area.getScenes());
        }
        return scenes.size();
    }

    @Override
    public int compareTo(@NonNull Tour tour) {
        return Comparators.UPDATED_DATE.compare(this, tour);
    }

    public void fix(){
        for (Area area : getAreas()){
            area.getScenes();
        }
    }

    public Scene getCurrentScene() {
        return currentScene;
    }

    public Hotspot getTmpHotspot() {
        return tmpHotspot;
    }

    public Hotspot getCopyHotspot() {
        return copyHotspot;
    }

    public void setCurrentScene(Scene currentScene){
        this.currentScene = currentScene;
    }

    /**
     * An id that matches no scene in any area sets currentScene to null.
     */
    public void setCurrentScene(String sceneId){
        setCurrentScene(getSceneById(sceneId));
    }

     /**
      * scene must not be null. The cover becomes the scene's thumbnail if that is non-empty, and
      * the scene's IUrl otherwise.
      */
     public void setMainScene(Scene scene){
        mainScene = scene;
        mainSceneId = scene.getId();
        if (!TextUtils.isEmpty(scene.getThumbUrl()))
            setCoverSceneUrl(scene.getThumbUrl());
        else
            setCoverSceneUrl(scene.getIUrl());
    }

    /**
     * Walks areas in order and makes the first scene found the main scene; nothing changes when
     * there are no scenes or the first entry is null.
     */
    public void setNextScene() {
        List<Scene> scenes = new ArrayList<Scene>();
        for (Area area : getAreas()) {
            scenes.addAll(area.getScenes());
        }
        if (scenes.size() > 0 && scenes.get(0) != null) {
            setMainScene(scenes.get(0));
        }
    }

    /**
     * On first use, this selects the first area and, if the tour has none, adds one at level 1
     * first, so calling it can change areas.
     */
    public Area getCurrentArea() {
        if (currentArea == null) {
            if (areas.isEmpty()) addArea(1);
            currentArea = areas.get(0);
        }
        return currentArea;
    }

    /**
     * An index at or past the end returns null and keeps the previous currentArea; a negative
     * index makes ArrayList.get throw.
     */
    public Area getCurrentAreaByPosition(int position){
        if (areas.isEmpty() || areas.size() <= position) return null;
        currentArea = areas.get(position);
        return currentArea;
    }

    public boolean isMultiFloor() {
        return multiFloor;
    }

    public int getGroundFloor() {
        return groundFloor;
    }

    public int getUnderGroundFloor() {
        return underGroundFloor;
    }

    public boolean isOutdoorPano() {
        return outdoorPano;
    }

    public int getScanFloor() {
        return scanFloor;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public boolean isQuickShoot() {
        return quickShoot;
    }

    public boolean isShootingModeShown() {
        return shootingModeShown;
    }

    public int getShootingMode() {
        return shootingMode;
    }

    /**
     * Throws away existing areas. With multiFloor, levels run from -underGroundFloor up to
     * groundFloor - 1 (0 below and 0 above give no floor areas); otherwise one level-0 area is
     * made. outdoorPano appends one more level-0 area, named with the Korean or the default
     * outdoor prefix.
     */
    public void makeAreas() {
        setAreas(new ArrayList<>());
        if (multiFloor) {
            for (int i = -underGroundFloor; i < groundFloor; i++) {
                addArea(i);
            }
        } else {
            addArea(0);
        }
        if (outdoorPano) {
            if (AlmeTecApplication.isKorean()) {
                addArea(0).setName(Area.KR_OUTDOOR_PREFIX);
            } else {
                addArea(0).setName(Area.OUTDOOR_PREFIX);
            }
        }
    }

    /**
     * The new area carries this tour's inherited id and its userId, is appended at the end, and is
     * returned so the caller can configure it.
     */
    public Area addArea(int level) {
        Area area = new Area(id, level);
        area.setUserId(userId);
        areas.add(area);
        return area;
    }

    public Area addArea(String name) {
        Area area = new Area(id, name);
        area.setUserId(userId);
        areas.add(area);
        return area;
    }

    public void setAddress(String address, Float lat, Float lng) {
        this.setAddress(address);
        this.setLat(lat);
        this.setLng(lng);

    }

    public void setCurrentArea(Area area){
        this.currentArea = area;
    }

    /**
     * An id that matches no area sets currentArea to null.
     */
    public void setCurrentArea(String id){
        setCurrentArea(getAreaById(id));
    }

    /**
     * Swaps currentArea for the area in the current list that has the same id; if no area matches,
     * currentArea is kept. getCurrentArea may add a level-1 area first when the list is empty.
     */
    public void resetCurrentArea(){
        if (getCurrentArea() == null) return;
        if (getAreaById(getCurrentArea().getId()) == null) return;
        setCurrentArea(getAreaById(getCurrentArea().getId()));
    }

    /**
     * Returns the first match in list order; every area must have a non-null id, since equals is
     * called on it.
     */
    public Area getAreaById(String id){
        for (Area area : getAreas()){
            if (area.getId().equals(id)) return area;
        }
        return null;
    }

    /**
     * Any exception while counting, such as an area whose scene list is null, makes the whole
     * result 0 rather than a partial sum.
     */
    public int sceneSize(){
        int size = 0;
        try {
            for (Area area : getAreas()){
                size += area.getScenes().size();
            }
        } catch (Exception e) {
            return 0;
        }
        return size;
    }

    /**
     * Asks each area in order, and the first area that holds the id wins.
     */
    public Scene getSceneById(String sceneId){
       for (Area area : getAreas()){
           Scene scene = area.getAreaSceneById(sceneId);
           if (scene != null) return scene;
       }
       return null;
   }

    public Area getAreaBySceneId(String sceneId){
       int areaIndex = getAreaIndexBySceneId(sceneId);
       if (areaIndex > -1){
           return getAreas().get(areaIndex);
       }
        return null;
   }

   /**
    * Returns the index of the first area whose scenes contain the id, or -1; getAreaBySceneId
    * turns -1 into null.
    */
   public int getAreaIndexBySceneId(String sceneId) {
        for (int i = 0;i<getAreas().size();i++){
            if (getAreas().get(i).getAreaSceneIndexById(sceneId) > -1) return i;
        }
        return -1;
   }

   /**
    * currentScene must be non-null before this call; if its id is no longer found, currentScene
    * becomes null.
    */
   public void resetCurrentScene(){
        setCurrentScene(getSceneById(getCurrentScene().getId()));
   }

    /**
     * Also true when sceneSize swallowed an exception and returned 0.
     */
    public boolean isEmpty() {
        return sceneSize() < 1;
    }

    public ArrayList<Area> getSections() {
        return sections;
    }

    public ArrayList<Scene> getScenes() {
        return scenes;
    }

    public LinkedHashMap<String, ArrayList<Hotspot>> getHotspots() {
        return hotspots;
    }

    /**
     * Replaces a null list with an empty one, so callers can add to the result directly.
     */
    public ArrayList<Tag> getTags() {
        if (tags == null) tags = new ArrayList<Tag>();
        return tags;
    }

    /**
     * Mutates this tour: the derived v2 fields are rebuilt, and then this same object is
     * serialized by the inherited toJsonString.
     */
    public String generateJson() {
        Tour tour = getGeneratedTour();
        return tour.toJsonString();
    }

    // Flattens the areas into the v2 sections/scenes/hotspots/tags lists used for serialization
    public Tour getGeneratedTour() {
        // New collections on each call keep repeated exports from piling up duplicate scenes or
        // tags.
        sections = new ArrayList<Area>();
        scenes = new ArrayList<Scene>();
        hotspots = new LinkedHashMap<String,ArrayList<Hotspot>>();
        tags = new ArrayList<Tag>();
        if (getAreas() != null) {
            for (Area area : getAreas()) {
                // An area with a null scene list is left out of sections, while an area with an
                // empty list is still added.
                if (area.getScenes() != null) {
                    for (Scene scene : area.getScenes()) {
                        getHotspot(scene);
                        getTag(scene);
                    }
                    sections.add(area);
                }
            }
        }
        return this;
    }

    /**
     * Stores the scene's hotspots under its id and appends the scene to scenes. If two scenes
     * share an id, the later hotspot list overwrites the earlier, but both scenes are added.
     */
    public void getHotspot(Scene scene) {
        hotspots.put(scene.getId(), scene.getHotspots());
        scenes.add(scene);
    }

    /**
     * Scenes with a null tag list add nothing.
     */
    public void getTag(Scene scene) {
        if (scene.getTags() != null) {
            tags.addAll(scene.getTags());
        }
    }

    /**
     * Keeps only areas that have scenes, in the same order. Every area's scene list must be
     * non-null. currentArea and the derived sections are not updated here.
     */
    public void removeEmptyAreas() {
        ArrayList<Area> areas = new ArrayList<>();
        for (Area area: this.areas) {
            if (!area.getScenes().isEmpty()) {
                areas.add(area);
            }
        }
        this.areas = areas;
    }

}
