/*
 * Base class for the app's models: it gives each new instance a random UUID string id, a creation
 * time and an offline flag, and turns the object into JSON through the shared GSON instance. The
 * two date-string methods format the model's timestamps as text, repairing a null creation time on
 * the way.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.gson.GSON;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public abstract class VR2Model implements Serializable, Json, AndroidJsonDB.HasId{

    /**
     * The empty-string start is always replaced in the constructor, so a new model never keeps an
     * empty id.
     */
    protected String id = "";

    protected String name;

    /**
     * Set to construction time; the JSON key is createdAt.
     */
    @SerializedName("createdAt") protected Date created = new Date();

    @SerializedName("updatedAt") protected Date updated;

    /**
     * Starts true for every new model until setOffline changes it.
     */
    protected boolean offline = true;

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * Runs before any subclass constructor body, so every model starts with a fresh UUID string,
     * which a later setId or JSON read can replace.
     */
    public VR2Model(){
        Random random = new Random();
        setId(UUID.randomUUID().toString());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }

    public boolean isOffline() {
        return offline;
    }

    @Override
    public String toJsonString() {
        // Serializes the runtime object, so a subclass such as User writes its own fields along
        // with these base ones.
        return GSON.instance().toJson(this);
    }

    @Override
    public Object id() {
        return id;
    }

    /**
     * Assigns the current time to created when it is null, so this call changes the object, then
     * formats it with a four-digit year and a 24-hour clock.
     */
    public String createdDateString(){
        if(created == null){
            created = new Date();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(created);
    }

    public String dateString(){
        if (created == null){
            created = new Date();
        }
        // Prefers the update time and falls back to the creation time, so an unchanged model shows
        // when it was created.
        Date date = updated == null ? created : updated;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
