/*
 * Holds the data for one panoramic scene, which Gson serializes under the keys given by the
 * SerializedName annotations. The scene owns two mutable lists, one of tags and one of hotspots.
 * Tags and hotspots built here take the scene's inherited id at the moment they are created.
 * Lookups and removals scan these lists in order and match by id, and addTag(Tag) replaces the
 * stored tag when its id is already present. The direction setter and the hotspot builders wrap
 * angles with the remainder by 360, while the direction, horizontal view and saved getters fall
 * back to defaults when their fields are null.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.home3d.main.gson.Skip;
import io.almetec.android.sdk.main.ugl.model.CornerF;

import java.util.ArrayList;

public class Scene extends VR2Model {
    @SerializedName("tourId")
    String tourId;
    @SerializedName("sectionId")
    String areaId;
    @SerializedName("userId")
    String userId;
    /**
     * Defaults to the pano constant of the nested sceneType interface, though setType accepts any
     * string.
     */
    String type = sceneType.pano;
    @SerializedName("gallery_id")
    String galleryId = "-1";
    ArrayList<Hotspot> hotspots = new ArrayList<>();
    /**
     * Serialized under local_path, while tmpIUrl below uses localPath.
     */
    @SerializedName("local_path")
    String iUrl;
    @SerializedName("localPath")
    String tmpIUrl;
    @SerializedName("thumbnail")
    String thumbUrl;
    ArrayList<Tag> tags = new ArrayList<>();
    @Skip
    Integer lensType = 0;
    @Skip
    Boolean saved = false;
    Float north = 0f;
    @SerializedName("hlocat")
    Float sceneAth = 0f;
    @SerializedName("vlocat")
    Float sceneAtv = 0f;

    Tag tempTag;

    public Scene() {

    }

    public Scene(String iUrl) {
        this.iUrl = iUrl;
    }

    public Scene(String areaId, String iUrl) {
        this.areaId = areaId;
        this.iUrl = iUrl;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public void setHotspots(ArrayList<Hotspot> hotspots) {
        this.hotspots = hotspots;
    }

    public void setIUrl(String url360) {
        this.iUrl = url360;
    }

    public void setLensType(Integer lensType) {
        this.lensType = lensType;
    }

    public void setNorth(Float north) {
        this.north = north;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
    }

    public void setSceneAth(Float sceneAth) {
        this.sceneAth = sceneAth;
    }

    public void setSceneAtv(Float sceneAtv) {
        this.sceneAtv = sceneAtv;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public void setTempTag(Tag tempTag) {
        this.tempTag = tempTag;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTmpIUrl(String tmpUrl360) {
        this.tmpIUrl = tmpUrl360;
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

    public String getAreaId() {
        return areaId;
    }

    public String getTourId() {
        return tourId;
    }

    public String getType() {
        return type;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIUrl() {
        return iUrl;
    }

    public String getTmpIUrl() {
        return tmpIUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Tag getTempTag() {
        return tempTag;
    }

    public ArrayList<Hotspot> getHotspots() {
        return hotspots;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * Builds a tag whose only visible scene is this scene's inherited id and whose section is
     * areaId. It is appended with no duplicate-id check and returned so the caller can fill in the
     * rest.
     */
    public Tag addTag(String areaId, String tourId, String userId, float ath, float atv) {
        Tag tag = new Tag(userId, tourId, areaId, id, ath, atv);
        tags.add(tag);
        return tag;
    }

    /**
     * Acts as an upsert by id: an unseen id is appended and a known id replaces the stored tag.
     * Every stored tag needs a non-null id, since equals is called on it.
     */
    public void addTag(Tag tag) {
        if (getTagById(tag.getId()) == null) {
            tags.add(tag);
        } else {
            updateTag(tag);
        }
    }

    /**
     * Removing at i and then appending keeps the size the same, so the loop later reaches the
     * appended tag at the end, removes it and adds it again. The replacement therefore ends up
     * last: ids [a, b, c] with a new b give [a, c, b].
     */
    private void updateTag(Tag comment) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getId().equals(comment.getId())) {
                tags.remove(i);
                tags.add(comment);
            }
        }
    }

    /**
     * Returns the first tag whose id equals the argument, or null when none does; a null argument
     * never matches.
     */
    public Tag getTagById(String id) {
        for (int i = 0; i < getTags().size(); i++) {
            if (getTags().get(i).getId().equals(id)) {
                return getTags().get(i);
            }
        }
        return null;
    }

    public void removeTagById(String id) {
        for (int i = 0; i < getTags().size(); i++) {
            if (getTags().get(i).getId().equals(id)) {
                removeTagByIndex(i);
            }
        }
    }

    public void removeTagByIndex(int index) {
        // Only the upper bound is checked, so a negative index reaches ArrayList.remove, which
        // throws IndexOutOfBoundsException.
        if (index < tags.size()) {
            tags.remove(index);
        }
    }

    /**
     * Java % keeps the sign, so 400 becomes 40 and -10 stays -10.
     */
    public Hotspot addHotspot(String id, float ath, float atv, String type, String title, String desc) {
        // Each flat angle becomes a CornerF whose second component is 0, after wrapping; for
        // example, atv -400 gives CornerF(-40, 0).
        return addHotspot(id, new CornerF(ath % 360, 0), new CornerF(atv % 360, 0), type, title, desc);
    }

    public Hotspot addHotspot(String id, CornerF rangeH, float atv, String type, String title, String desc) {
        // The given horizontal range is kept unwrapped, and only atv is wrapped.
        return addHotspot(id, rangeH, new CornerF(atv % 360, 0), type, title, desc);
    }

    public Hotspot addHotspot(String id, CornerF rangeH, CornerF rangeV, String type, String title, String desc) {
        // The hotspot receives this scene's inherited id ahead of its own id and is appended with
        // no duplicate check, so getHotspotById returns the earliest of any duplicates.
        Hotspot hotspot = new Hotspot(this.id, id, rangeH, rangeV, type, title, desc);
        hotspots.add(hotspot);
        return hotspot;
    }

    public Hotspot getHotspotById(String hId) {
        // Linear scan by id; every stored hotspot needs a non-null id, since equals is called on
        // it.
        for (int i = 0; i < getHotspots().size(); i++) {
            if (getHotspots().get(i).getId().equals(hId)) {
                return getHotspots().get(i);
            }
        }
        return null;
    }

    public void removeHotspot(String hId) {
        for (int i = 0; i < getHotspots().size(); i++) {
            if (getHotspots().get(i).getId().equals(hId)) {
                removeHotspotByIndex(i);
            }
        }
    }

    public void removeHotspotByIndex(int index) {
        if (index < hotspots.size()) {
            hotspots.remove(index);
        }
    }

    public void setDirection(float direction) {
        // Stores the remainder by 360, so 370 becomes 10 and -30 stays -30.
        setNorth(direction % 360);
    }

    public float getDirection() {
        // Guards against north having been set to null, either through setNorth or by an explicit
        // null in the JSON.
        if (north == null) return 0;
        return getNorth();
    }

    public void setView(float ath, float atv) {
        // Stores both view angles exactly as given, without the wrapping that setDirection
        // applies.
        setSceneAth(ath);
        setSceneAtv(atv);
    }

    public float getAth() {
        // Unboxes the value, with 0 as the fallback when sceneAth is null.
        return (sceneAth == null ? 0 : sceneAth);
    }

    public Boolean getSaved() {
        // Writes false back into the field, so later direct reads of saved also see false.
        if (saved == null) saved = false;
        return saved;
    }

    public Integer getLensType() {
        return lensType;
    }

    public Float getNorth() {
        return north;
    }

    public Float getSceneAth() {
        return sceneAth;
    }

    public Float getSceneAtv() {
        return sceneAtv;
    }

    /**
     * Constants for the type field; interface fields are implicitly public, static and final.
     */
    public interface sceneType {
        String pano = "photo360";
        String video = "video";
        String gallery = "video";
    }
}
