/*
 * Keeps the known lens configurations, each with an active flag, plus the last lens chosen, and
 * stores them in MyDB under the key "lenset". instance loads the saved object, falls back to
 * defaults when loading fails or returns nothing, and saves the result back at once. getLens scans
 * the list by value. The copy constructor and setAllAsDisActive use it to re-resolve lastLens
 * against the current list. Static helpers group the R_ and HH_ variants of the same lens.
 */
package io.almetec.android.sdk.str;

import android.util.Log;

import com.samsung.android.sdk.camera.impl.internal.ArrayUtils;

import io.almetec.android.sdk.main.service.gson.GSON;
import io.almetec.android.sdk.main.util.MyDB;

import java.util.ArrayList;
import java.util.List;

public class LenSet {

    /**
     * R_NOLENS has no initializer, so it holds 0; the R_ values run from 0 to 3, and each HH_
     * value is its R_ value plus 10.
     */
    public static int R_NOLENS;
    public static int R_FISHEYE_120 = 1;
    public static int R_FISHEYE_150 = 2;
    public static int R_LG_WIDE = 3;
    public static int HH_NOLENS = 10;
    public static int HH_FISHEYE_120 = 11;
    public static int HH_FISHEYE_150 = 12;
    public static int HH_LG_WIDE = 13;
    public static int ROTATOR1 = 99;

    /**
     * Marks an int that holds one of the lens values above.
     */
    public @interface LensMode {
    }
    
    List<Lens> lenses = new ArrayList<Lens>() {{
        add( new Lens( R_NOLENS, true ) );
        add( new Lens( R_FISHEYE_120, false ) );
        add( new Lens( R_FISHEYE_150, false ) );
        add( new Lens( R_LG_WIDE, true ) );
        add( new Lens( HH_NOLENS, true ) );
        add( new Lens( HH_FISHEYE_120, false ) );
        add( new Lens( HH_FISHEYE_150, false ) );
        add( new Lens( HH_LG_WIDE, true ) );
        add( new Lens( ROTATOR1, false ) );
    }};

    /**
     * Index 2 is R_FISHEYE_150; both branches of the copy constructor replace this value.
     */
    Lens lastLens = lenses.get( 2 );
    
    /**
     * Field initialisers run before this body. Without usable data, the defaults are rebuilt and
     * lastLens becomes R_NOLENS. Otherwise the copy's own list object is adopted, and lastLens is
     * looked up in it by value, which gives null if that value is absent.
     */
    public LenSet( LenSet copy ) {
        if( copy==null || copy.getLenses()==null ) {
            Log.e( "LenSet", "NULL, initializing again" );
            init();
        } else {
            lenses = copy.getLenses();
            lastLens = getLens( copy.getLastLensValue() );
        }
    }

    /**
     * Any exception while loading leaves x null, which the copy constructor turns into defaults;
     * the result is saved before returning, so a broken entry is overwritten.
     */
    public static LenSet instance( MyDB db ) {
        LenSet x = null;
        try{
            x = (LenSet) db.getObject( "lenset", LenSet.class );
        }catch( Exception e ) {
            e.printStackTrace();
        }
        x = new LenSet( x );
        x.save( db );
        return x;
    }

    public void save( MyDB db ) {
        db.putObject( "lenset", this );
    }

    void init() {
        initLenses();
        lastLens = lenses.get( 0 );
    }

    void initLenses() {
        lenses = new ArrayList<Lens>() {{
            add( new Lens( R_NOLENS, true ) );
            add( new Lens( R_FISHEYE_120, false ) );
            add( new Lens( R_FISHEYE_150, false ) );
            add( new Lens( R_LG_WIDE, true ) );
            add( new Lens( HH_NOLENS, true ) );
            add( new Lens( HH_FISHEYE_120, false ) );
            add( new Lens( HH_FISHEYE_150, false ) );
            add( new Lens( HH_LG_WIDE, true ) );
            add( new Lens( ROTATOR1, false ) );
        }};
    }


    public void setLastLens( Lens lastLens ) {
        this.lastLens = lastLens;
    }

    public void setLastLens( int value ) {
        this.lastLens = getLens( value );
    }

    public Lens getLastLens() {
        return lastLens;
    }

    public int getLastLensValue() {
        return lastLens.getValue();
    }
    
    /**
     * A lens is active if its value, or its value minus 10, is listed, so a list holding 1
     * activates both R_FISHEYE_120 (1) and HH_FISHEYE_120 (11); every other lens becomes inactive.
     */
    public void setAllAsActive( Integer[] lensValues ) {
        for( Lens lens : getLenses() ) {
            boolean isActive = ArrayUtils.contains( lensValues, lens.getValue() ) ||
                               ArrayUtils.contains( lensValues, lens.getValue()-10 );
            lens.setActive( isActive );
        }
    }

    /**
     * Rebuilds the default list with its default flags, some of them true, then re-resolves
     * lastLens by value so that it points into the new list.
     */
    public void setAllAsDisActive() {
        initLenses();
        setLastLens( getLastLensValue() );
    }

    public boolean isRotatorActive() {
        return isLensActive(ROTATOR1);
    }
    
    public void setLensAsActive( int lensValue, boolean active ) {
        if( getLens( lensValue )!=null ) getLens( lensValue ).setActive( active );
    }

    /**
     * A value not in the list counts as inactive.
     */
    public boolean isLensActive( int lensValue ) {
        return getLens( lensValue ) != null ? getLens( lensValue ).isActive() : false;
    }

    public boolean isLensTypeLGWide() {
        return isLensTypeLGWide( lastLens.getValue() );
    }

    public boolean isLensTypeLGWide( int value ) {
        return  value == HH_LG_WIDE ||
                value == R_LG_WIDE;
    }

    public static boolean isNolens( int value ) {
        return  value == HH_NOLENS ||
                value == R_NOLENS;
    }

    public static boolean isLGWide( int value ) {
        return  value == HH_LG_WIDE ||
                value == R_LG_WIDE;
    }

    public static boolean isFisheye150( int value ) {
        return  value == HH_FISHEYE_150 ||
                value == R_FISHEYE_150;
    }

    public static boolean isFisheye120( int value ) {
        return  value == HH_FISHEYE_120 ||
                value == R_FISHEYE_120;
    }

    /**
     * A linear scan by value that returns the first match, or null if none matches.
     */
    public Lens getLens( int value ) {
        for( Lens l : lenses )
            if( l.value == value )
                return l;
        return null;
    }
    
    public List<Lens> getLenses() {
        return lenses;
    }
    
    public static class Lens {

        int value;
        boolean active;

        public Lens( int value, boolean active ) {
            this.value = value;
            this.active = active;
        }
        
        public void setActive( boolean active ) {
            this.active = active;
        }

        public void setValue( int value ) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public boolean isActive() {
            return active;
        }

    }

    public String toJsonString() {
        return GSON.instance().toJson( this );
    }

}
