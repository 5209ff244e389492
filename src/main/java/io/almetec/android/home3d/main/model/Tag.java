/*
 * Holds one tag placed in a scene, with text or file content and a position given as horizontal
 * and vertical angles, serialized by Gson under the annotated keys. Scenes create tags through the
 * six-argument constructor, which records owner, tour, section, one visible scene and position.
 * Calling setType clears the file size and both paths, so file details must be set after the type.
 * getType writes in the text type when the stored one is empty or null.
 */
package io.almetec.android.home3d.main.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.ugl.model.CornerF;

import java.util.ArrayList;

public class Tag extends VR2Model {

    /**
     * Values for the type field; getType falls back to TAG_TYPE_TEXT.
     */
    public static String TAG_TYPE_TEXT = "text";
    public static String TAG_TYPE_IMAGE = "image";
    public static String TAG_TYPE_VIDE_UPLOAD = "video/upload";
    public static String TAG_IFRAME = "iframe";

    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    @SerializedName("content")
    String content;
    @SerializedName("userId")
    String userId;
    @SerializedName("tourId")
    String tourId;
    @SerializedName("sectionId")
    String sectionId;

    /**
     * Starts empty, and setSceneId replaces it instead of appending to it.
     */
    @SerializedName("visibleScenes")
    ArrayList<String> visibleScenes = new ArrayList<>();

    @SerializedName("fileUrl")
    String filePath;
    @SerializedName("type")
    String type;
    @SerializedName("fileSize")
    long fileSize;
    @SerializedName("localPath")
    String localPath;

    Float ath;
    Float atv;

    public void setAth(Float ath) {
        this.ath = ath;
    }

    public void setAtv(Float atv) {
        this.atv = atv;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVisibleScenes(ArrayList<String> visibleScenes) {
        this.visibleScenes = visibleScenes;
    }

    /**
     * galleryId is stored as sectionId, and scene becomes the only entry in visibleScenes.
     */
    public Tag(String userId, String tourId, String galleryId, String scene, float ath, float atv) {
        setUserId(userId);
        setTourId(tourId);
        setSectionId(galleryId);
        setSceneId(scene);
        setAth(ath);
        setAtv(atv);
    }


    public ArrayList<String> getVisibleScenes() {
        return visibleScenes;
    }

    public String getSectionId() {
        return sectionId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setSceneId(String sceneId) {
        // A new list is made on each call, so every other visible scene is dropped and a list
        // passed earlier to setVisibleScenes is left untouched.
        visibleScenes = new ArrayList<>();
        visibleScenes.add(sceneId);
    }

    public Float getAth() {
        return ath;
    }

    public Float getAtv() {
        return atv;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTourId() {
        return tourId;
    }

    public String getUserId() {
        return userId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getContent() {
        return content;
    }

    public void setPosition(CornerF cornerF) {
        this.ath = cornerF.getAth();
        this.atv = cornerF.getAtv();
    }

    public CornerF getPosition() {
        // Builds a new CornerF from the current angles on each call, so changing the result does
        // not move the tag.
        return new CornerF(ath, atv);
    }

    public String getType() {
        // The default is written back into the field, so an empty or null type reads as text from
        // then on.
        if (TextUtils.isEmpty(type)) type = TAG_TYPE_TEXT;
        return type;
    }

    public void setType(String type) {
        this.type = type;
        // File fields are reset on every type change, so setType must come before setFilePath,
        // setFileSize and setLocalPath.
        this.fileSize = 0;
        this.filePath = "";
        this.localPath = "";
    }
}
