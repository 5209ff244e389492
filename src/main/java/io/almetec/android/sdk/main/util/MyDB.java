/*
 * Stores app settings and a list of Pano objects as named key-value entries by extending TinyDB,
 * so each accessor is a thin put or get on an inherited method with a fixed key. The key strings
 * declared at the top are the persisted names. The methods share no state beyond the underlying
 * store, so call order matters only where one method writes a key that another reads. The pano
 * list is the one structured entry: savePanoList writes it whole, getPanoList reads it back as
 * typed Pano objects, and removePanoList and getPanoListById filter it by tour id.
 */
package io.almetec.android.sdk.main.util;

import android.content.Context;

import com.mukesh.tinydb.TinyDB;

import io.almetec.android.sdk.main.ble.Rotator;
import io.almetec.android.sdk.main.service.model.Pano;

import java.util.ArrayList;

public class MyDB extends TinyDB {

    /**
     * These four keys are public static so other classes can address the same entries directly;
     * they are not final, so reassigning one at runtime would redirect every accessor that uses
     * it.
     */
    public static String STATE_FB_LOGIN = "STATE_FB_LOGIN";
    public static String GUIDE_SHOWN = "almetec_guide_shown";
    public static String STATE_SELECTED_POSITION = "drawer_position";
    public static String DRAWER_LEARNT = "drawer_learnt";

    /**
     * The remaining keys are package-private instance fields. The string value, not the field
     * name, is what is stored, so FIRST_RUN persists under "NOT_FIRST_RUN", and editing any string
     * here leaves values saved under the old text unreachable.
     */
    String DUAL_CAMERA = "dual_camera";
    String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    String ACTIVATED = "activated";
    String CERT = "cert";
    String TOKEN = "token";
    String GEAR_SHOWN = "GEAR_SHOWN";
    String THETA_SHOWN = "THETA_SHOWN";
    String LENS_TYPE = "lensType";
    String ALLOW_LOCATION = "allowLocation";
    String ALMETEC_DEVICE_NAME = "ALMETEC_DEVICE_NAME";
    String ALMETEC_DEVICE_ADDRESS = "ALMETEC_DEVICE_ADDRESS";
    String ALMETEC_DEVICE_CONNECTED  = "ALMETEC_DEVICE_CONNECTED";
    String CALIB_PARAMS = "CALIB_PARAMS";
    String FIRST_RUN = "NOT_FIRST_RUN";
    String INITIALIZED = "CONFIG_INITIALIZED";
    String USER_ID = "USER_ID";
    String HYBRID_ENABLED = "HYBRID_ENABLED";
    String APP_TYPE = "APP_TYPE";
    String APP_ID = "APP_ID";
    String LAST_CAMERA_TYPE = "LAST_CAMERA_TYPE";
    String PERMISSION_SHOWN = "PERMISSION_SHOWN";
    String REMEMBER_ROTATOR = "REMEMBER_ROTATOR";
    String LAST_ROTATOR = "LAST_ROTATOR";

    String My_ROTATOR = "MY_ROTATOR";
    String DEVICE_TYPE_360 = "DEVICE_TYPE_360";
    String GEAR360_TYPE = "GEAR360_TYPE";
    String MIXPANEL_TOKEN = "MIXPANEL_TOKEN";
    String USER_EMAIL = "USER_EMAIL";
    String CAMERA360_HDR = "CAMERA360_HDR";
    String UCAMERA_HDR = "UCAMERA_HDR";
    String CAMERA360_SHUTTER_SPEED = "CAMERA360_SHUTTER_SPEED";
    String FLICKER_INFO_SHOWN = "FLICKER_INFO_SHOWN";
    String THETA_NETWORK_ID = "THETA_NETWORK_ID";
    String THETA_SSID = "THETA_SSID";
    String THETA_PASSWORD = "THETA_PASSWORD";
    String NETWORK_ID = "NETWORK_ID";

    String WORKFLOW_TUTORIAL_SHOWN = "WORKFLOW_TUTORIAL_SHOWN";
    String THETA_TOOLTIP_SHOWN = "THETA_TOOLTIP_SHOWN";
    String GEAR_TOOLTIP_SHOWN = "GEAR_TOOLTIP_SHOWN";
    String ROTATOR_TOOLTIP_SHOWN = "ROTATOR_TOOLTIP_SHOWN";
    String PANO_IMAGE_LIST = "PANO_IMAGE_LIST";


    public MyDB(Context appContext) {
        super(appContext);
    }

    /**
     * Every String setter below goes through this override, because their putString calls dispatch
     * here. A null value is stored as an empty string, so setFireBaseToken(null) and
     * setFireBaseToken("") leave the same stored value.
     */
    @Override
    public void putString(String key, String value) {
        super.putString(key, value != null ? value : "");
    }

    /**
     * Deletes the whole pano list entry, unlike the overload below, which filters by tour id.
     */
    public void removePanoList(){
        remove(PANO_IMAGE_LIST);
    }

    public void savePanoList(ArrayList<Pano> panoList){
        // An empty input writes nothing, so a list stored earlier stays in place rather than being
        // cleared; removePanoList() is the way to clear it.
        if (panoList.isEmpty()) return;
        ArrayList<Object> list = new ArrayList<>();
        for (Pano pic : panoList){
            // One pano whose isSaved() is true ends the method before the write, so none of the
            // list is stored, including panos checked before it; for [unsaved, saved] the stored
            // entry is left unchanged.
            if (pic.isSaved()) return;
            list.add(pic);
        }
        // Replaces the stored list as a whole; panos already stored are not merged in.
        putListObject(PANO_IMAGE_LIST, list);
    }

    /**
     * Keeps panos that have no tour or belong to another tour. The result is stored directly,
     * even when it is empty or holds saved panos.
     */
    public void removePanoList(String tourId){
        ArrayList<Pano> list = getPanoList();
        ArrayList<Pano> newList = new ArrayList();
        if (list == null) return;
        for (Pano p : list){
            // Matching uses equals on the pano's tour id, so a null tourId argument matches
            // nothing and every pano is kept. Example: stored tours [A, none, B] with tourId A
            // become [none, B].
            if (p.getTourId() == null || !p.getTourId().equals(tourId)){
                newList.add(p);
            }
        }
        // Copied into an Object list to match the element type putListObject takes, the same shape
        // that savePanoList writes.
        putListObject(PANO_IMAGE_LIST, new ArrayList<Object>(newList));
    }

    //returns the panos of the given tour plus those without a tour
    public ArrayList getPanoListById(String tourId){
        ArrayList<Pano> list = getPanoList();
        ArrayList<Pano> ourList = new ArrayList<>();
        if (list.size() > 0 && list != null){
            for(Pano p : list){
                // Panos without a tour are added for any tourId and skip the equals check below,
                // which would otherwise throw on a null tour id.
                if (p.getTourId() == null){
                    ourList.add(p);
                    continue;
                }
                if (p.getTourId().equals(tourId))
                    ourList.add(p);
            }
        }

        // Example: stored tours [A, none, B] with tourId A give [A, none], so panos without a tour
        // appear here and also survive removePanoList(A). The result is a new list, and changing
        // it does not change storage.
        return ourList;
    }
    public ArrayList <Pano> getPanoList(){
        // The entry is deserialized against Pano.class, and the loop copies the raw list into a
        // typed one; because the list cast is unchecked, an element of another type fails inside
        // the loop rather than at this call.
        ArrayList list = getListObject(PANO_IMAGE_LIST, Pano.class);
        ArrayList <Pano> panoList = new ArrayList<>();
        for(Pano p : (ArrayList<Pano>) list){
            panoList.add(p);
        }
        // A new list on each call, so callers may modify it without touching the stored entry.
        return panoList;
    }
    public void setFireBaseToken(String token){
        putString(FIREBASE_TOKEN, token);
    }

    public String getFireBaseToken(){
        return getString(FIREBASE_TOKEN);
    }

    public void setAppId(String id){
        putString(APP_ID, id);
    }

    public String getAppId(){
        return getString(APP_ID);
    }

    /**
     * Integer settings like this one are written with putInt and read with getInt under the same
     * key; no range check is applied to the value.
     */
    public void setAppType(int appType){
        putInt(APP_TYPE,appType);
    }
    public int getAppType(){
        return getInt(APP_TYPE);
    }

    public void setUserId(int userId){
        putInt(USER_ID, userId);
    }

    public int getUserId(){
        return getInt(USER_ID);
    }

    public void setIsInitialized(boolean initialized){
        putBoolean(INITIALIZED, initialized);
    }

    public boolean getIsInitialized(){
        return getBoolean(INITIALIZED);
    }

    public void setPermissionShow(boolean shown){
        putBoolean(PERMISSION_SHOWN, shown);
    }

    public boolean getPermissionShown(){
        return getBoolean(PERMISSION_SHOWN);
    }

    /**
     * The key text is NOT_FIRST_RUN while these methods say first run, so the stored boolean means
     * whatever callers pass; getFirstRun returns it unchanged.
     */
    public void putFirstRun(boolean firstRun){
        putBoolean(FIRST_RUN, firstRun);
    }

    public boolean getFirstRun(){
        return getBoolean(FIRST_RUN);
    }

    public void putCert(String cert){
        putString(CERT, cert);
    }

    public String getCert(){
        return getString(CERT);
    }

    public String getToken(){
        return getString(TOKEN);
    }
    public void putToken(String token){
        putString(TOKEN, token);
    }

    public void setCalParams(String params){
        putString(CALIB_PARAMS, params);
    }

    public String getCalParams(){
        return getString(CALIB_PARAMS);
    }

    //Hybrid
    public void putHybridEnabled(boolean enabled){
        putBoolean(HYBRID_ENABLED, enabled);
    }

    public boolean isHybridEnabled(){
        return getBoolean(HYBRID_ENABLED);
    }


    //Allow Location
    public void setAllowLocation(boolean allow){
        putBoolean(ALLOW_LOCATION, allow);
    }

    public boolean getAllowLocation(){
        return getBoolean(ALLOW_LOCATION);
    }

    //DualCamera
    public void setIsDualCamera(boolean bool){
        putBoolean(DUAL_CAMERA, bool);
    }

    public boolean getIsDualCamera(){
        return getBoolean(DUAL_CAMERA);
    }

    //Paging
    //Global list
    public void setGCurrentPage(int page){
         // Paging keys are inline literals rather than fields; the global and profile lists keep
         // separate current-page and last-page entries.
         putInt("global_current_page", page);
    }

    public int getGCurrentPage(){
        return getInt("global_current_page");
    }

    public void setGLastPage(int page){
          putInt("global_last_page", page);
    }

    public int getGLastPage(){
        return getInt("global_last_page");
    }

    //Profile list
    public void setPCurrentPage(int page){
         putInt("profile_current_page", page);
    }

    public int getPCurrentPage(){
        return getInt("profile_current_page");
    }

    public void setPLastPage(int page){
         putInt("profile_last_page", page);
    }

    public int getPLastPage(){
        return getInt("profile_last_page");
    }


    public void putDeviceConnected(boolean connected){
        putBoolean(ALMETEC_DEVICE_CONNECTED, connected);
    }

    public void putThetaTooltipShown(boolean shown){
        putBoolean(THETA_TOOLTIP_SHOWN, shown);
    }

    public boolean isThetaTooltipShown(){
        return getBoolean(THETA_TOOLTIP_SHOWN);
    }

    public void putGearTooltipShown(boolean shown){
        putBoolean(GEAR_TOOLTIP_SHOWN, shown);
    }

    public boolean isGearTooltipShown(){
        return getBoolean(GEAR_TOOLTIP_SHOWN);
    }

    public void putRotatorTooltipShown(boolean shown){
        putBoolean(ROTATOR_TOOLTIP_SHOWN, shown);
    }

    public boolean isRotatorTooltipShown(){
        return getBoolean(ROTATOR_TOOLTIP_SHOWN);
    }

    public void putTutorialShown(boolean shown){
        putBoolean(WORKFLOW_TUTORIAL_SHOWN, shown);
    }

    public boolean isWorkflowTutorialShown(){
        return getBoolean(WORKFLOW_TUTORIAL_SHOWN);
    }

    public boolean getDeviceConnected(){
        return getBoolean(ALMETEC_DEVICE_CONNECTED);
    }

    public void putGuideShown(boolean shown){
        putBoolean(GUIDE_SHOWN, shown);
    }

    public boolean getGuideShown(){
        return getBoolean(GUIDE_SHOWN);
    }

    public void putGearGuideShown(boolean shown){
        putBoolean(GEAR_SHOWN, shown);
    }
    public void putThetaGuideShown(boolean shown){
        putBoolean(THETA_SHOWN, shown);
    }

    public boolean getGearGuideShown(){
        return getBoolean(GEAR_SHOWN);
    }
    public boolean getThetaGuideShown(){
        return getBoolean(THETA_SHOWN);
    }
    //myRotator
    public void putIsMyRotator(boolean isMR){
        putBoolean(My_ROTATOR, isMR);
    }
    public boolean getIsMyRotator(){
        return getBoolean(My_ROTATOR);
    }

    //Device name
    public void putDeviceName(String name){
        putString(ALMETEC_DEVICE_NAME, name);
    }

    public String getDeviceName(){
        return getString(ALMETEC_DEVICE_NAME);
    }

    public void putDeviceAddress(String address){
        putString(ALMETEC_DEVICE_ADDRESS, address);
    }

    /**
     * REMEMBER_ROTATOR holds only a boolean flag; the rotator itself is kept under LAST_ROTATOR by
     * putLastRotator.
     */
    public void putRememberRotator(boolean isEnabled){
        putBoolean(REMEMBER_ROTATOR, isEnabled);
    }

    public boolean getRememberedRotator(){
        return getBoolean(REMEMBER_ROTATOR);
    }



    public String getDeviceAddress(){
        return getString(ALMETEC_DEVICE_ADDRESS);
    }

    /**
     * Written with putObject and read back with getObject against Rotator.class in getLastRotator,
     * so both must agree on the Rotator type.
     */
    public void putLastRotator(Rotator rotator){
        putObject(LAST_ROTATOR, rotator);
    }

    public Rotator getLastRotator(){
        Rotator last;
        // Any exception from the read is caught and its stack trace printed, so callers receive
        // null instead of an exception and must check for it.
        try{
            last = (Rotator) getObject(LAST_ROTATOR, Rotator.class);
        }catch(Exception e){
            e.printStackTrace();
            last = null;
        }
        return last;
    }

    public int getLastCameraType(){
        return getInt(LAST_CAMERA_TYPE);
    }

    public void putLastCameraType(int camera){
        putInt(LAST_CAMERA_TYPE, camera);
    }

    /**
     * DEVICE_TYPE_360 and GEAR360_TYPE are separate entries, so putCamera360Type does not change
     * what getGear360Type returns.
     */
    public void putCamera360Type(int type){
        putInt(DEVICE_TYPE_360, type);
    }

    public int getCamera360Type(){
        return getInt(DEVICE_TYPE_360);
    }
    public int getGear360Type(){
        return getInt(GEAR360_TYPE);
    }

    public void putGear360Type(int type){
        putInt(GEAR360_TYPE, type);
    }

    public void put360CameraHDR(boolean hdrEnabled){
        putBoolean(CAMERA360_HDR, hdrEnabled);
    }

    public boolean is360CameraHdrEnabled(){
        return getBoolean(CAMERA360_HDR);
    }

    public void put360CameraShutter(boolean shutterEnabled){
        putBoolean(CAMERA360_SHUTTER_SPEED, shutterEnabled);
    }

    public boolean is360CameraShutterEnabled(){
        return getBoolean(CAMERA360_SHUTTER_SPEED);
    }

    /**
     * Writes the UCAMERA_HDR entry read by IsUCameraHdrEnabled, which is separate from
     * CAMERA360_HDR.
     */
    public void putUCameraHDR(boolean shutterEnabled){
        putBoolean(UCAMERA_HDR, shutterEnabled);
    }

    public boolean IsUCameraHdrEnabled(){
        return getBoolean(UCAMERA_HDR);
    }


    public void putThetaFlickerInfo(boolean info){
        putBoolean(FLICKER_INFO_SHOWN, info);
    }

    public boolean isFlickerInfoShown(){return getBoolean(FLICKER_INFO_SHOWN);}

    /**
     * Stored under THETA_NETWORK_ID and read back by getNetworkInfoId, not by getNetworkId, which
     * reads the separate NETWORK_ID entry.
     */
    public void putThetaNetworkId(int id){
        putInt(THETA_NETWORK_ID, id);
    }

    public int getNetworkInfoId(){
        return getInt(THETA_NETWORK_ID);
    }
    public void putThetaSSID(String ssid){
        putString(THETA_SSID, ssid);
    }
    public String getThetaSSID(){ return getString(THETA_SSID);}

    /**
     * Written through the putString override, so a null password is stored as an empty string.
     */
    public void putThetaPass(String pass){
        putString(THETA_PASSWORD, pass);
    }
    public void putNetworkId(int id){
        putInt(NETWORK_ID,id);
    }
    public int getNetworkId(){
        return getInt(NETWORK_ID);
    }

}
