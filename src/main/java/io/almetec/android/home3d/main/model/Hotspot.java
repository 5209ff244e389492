/*
 * Represents a link placed in one scene that leads to another scene, stored as the source sceneId
 * and the linkedSceneId together with section, user and tour ids. Two positions are kept as
 * separate floats: ath and atv place the hotspot in its own scene, and linkedSceneAth and
 * linkedSceneAtv hold the position paired with the linked scene. setPosition and
 * setLinkedScenePosition split CornerF values into these floats, and the two CornerF getters
 * rebuild them. localSceneId and localLinkedSceneId are extra ids held alongside sceneId and
 * linkedSceneId, reached only through their accessors.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.ugl.model.CornerF;

public class Hotspot extends VR2Model {

    @SerializedName("sectionId")
    String sectionId;

    @SerializedName("sceneId")
    String sceneId;

    @SerializedName("linkedSceneId")
    String linkedSceneId;

    /**
     * Has no annotation, so Gson maps these as "ath" and "atv".
     */
    Float ath;
    Float atv;

    @SerializedName("userId")
    String userId;

    @SerializedName("tourId")
    String tourId;

    @SerializedName("linkedSceneAth")
    private Float linkedSceneAth;

    @SerializedName("linkedSceneAtv")
    private Float linkedSceneAtv;

    String localSceneId;

    String localLinkedSceneId;

    /**
     * Both positions must be non-null, since their coordinates are read at once.
     */
    public Hotspot(String sceneId, String linkedSceneId, CornerF hotspotPosition, CornerF linkedScenePosition, String userId, String sectionId, String tourId) {
        this.userId = userId;
        this.sectionId = sectionId;
        this.tourId = tourId;
        this.sceneId = sceneId;
        this.linkedSceneId = linkedSceneId;
        setPosition(hotspotPosition);
        setLinkedScenePosition(linkedScenePosition);
    }

    public void setAth(Float ath) {
        this.ath = ath;
    }

    public void setAtv(Float atv) {
        this.atv = atv;
    }

    public void setLinkedSceneAth(Float linkedSceneAth) {
        this.linkedSceneAth = linkedSceneAth;
    }

    public void setLinkedSceneAtv(Float linkedSceneAtv) {
        this.linkedSceneAtv = linkedSceneAtv;
    }

    public void setLinkedSceneId(String linkedSceneId) {
        this.linkedSceneId = linkedSceneId;
    }

    public void setLocalLinkedSceneId(String localLinkedSceneId) {
        this.localLinkedSceneId = localLinkedSceneId;
    }

    public void setLocalSceneId(String localSceneId) {
        this.localSceneId = localSceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getLinkedSceneId() {
        return linkedSceneId;
    }

    public Float getAth() {
        return ath;
    }

    public Float getAtv() {
        return atv;
    }

    public String getTourId() {
        return tourId;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocalSceneId() {
        return localSceneId;
    }

    public String getLocalLinkedSceneId() {
        return localLinkedSceneId;
    }

    public Float getLinkedSceneAth() {
        return linkedSceneAth;
    }

    public Float getLinkedSceneAtv() {
        return linkedSceneAtv;
    }

    public void setPosition(CornerF position) {
        this.ath = position.getAth();
        this.atv = position.getAtv();
    }

    public void setLinkedScenePosition(CornerF position) {
        this.linkedSceneAth = position.getAth();
        this.linkedSceneAtv = position.getAtv();
    }

    /**
     * Builds a new CornerF on each call, so changing the returned object leaves this hotspot
     * unchanged; use setPosition to move the hotspot.
     */
    public CornerF getPosition() {
        return new CornerF(ath, atv);
    }

    public CornerF getLinkedScenePosition() {
        return new CornerF(linkedSceneAth, linkedSceneAtv);
    }

}
