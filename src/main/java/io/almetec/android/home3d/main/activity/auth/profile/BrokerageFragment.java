/*
 * Shows a form of office details, fills it from the app's current user, and on the save button
 * packs the non-empty fields into a JSONObject for the host activity. The host is bound in
 * onAttach, which throws unless the host implements OnFragmentInteractionListener, and is cleared
 * in onDetach. The click handler reads the views found in onCreateView and returns early while no
 * host is attached, so saves only reach a live host.
 */
package io.almetec.android.home3d.main.activity.auth.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class BrokerageFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach; a save click made while it is null builds and sends
     * nothing.
     */
    OnFragmentInteractionListener mListener;


    /**
     * Returns the application singleton, whose user() supplies the values used to prefill the
     * form.
     */
    public AlmeTecApplication getApp() {
        return AlmeTecApplication.getInstance();
    }

    /**
     * Rebuilt on each save click, so keys put by an earlier click are not sent again.
     */
    JSONObject brokerageObject = new JSONObject();

    public BrokerageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_brokerage, container, false);
        // The views are looked up once and captured by the click lambda below, so the save handler
        // reads their text as it stands at click time.
        EditText nameView = v.findViewById(R.id.brokerage_name);
        EditText mAddress1 = v.findViewById(R.id.address1);
        EditText mAddress2= v.findViewById(R.id.address2);
        EditText mPositionView= v.findViewById(R.id.position);
        EditText mMobileNumberView= v.findViewById(R.id.mobile_number);
        EditText mOfficeNumberView= v.findViewById(R.id.office_number);
        EditText mEmailAddressView= v.findViewById(R.id.email_address);
        EditText mWebsiteView= v.findViewById(R.id.website);
        EditText mRealEstateView= v.findViewById(R.id.realestate);
        Spinner licenseList = v.findViewById(R.id.license_list);
        Button saveChanges = v.findViewById(R.id.save_changes);
        User user = getApp().user();
        // With no current user the form keeps the layout's defaults; with a user, a field is set
        // only when its stored value is non-empty.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getOfficeName())) {
                nameView.setText(user.getOfficeName());
            }
            if (!TextUtils.isEmpty(user.getOfficePosition())) {
                mPositionView.setText(user.getOfficePosition());
            }
            if (!TextUtils.isEmpty(user.getOfficeAddress())) {
                mAddress1.setText(user.getOfficeAddress());
            }

            if (!TextUtils.isEmpty(user.getOfficeAddress())) {
                mAddress1.setText(user.getOfficeAddress());
            }

            if (!TextUtils.isEmpty(user.getOfficeDetailAddress())) {
                mAddress2.setText(user.getOfficeDetailAddress());
            }

            if (!TextUtils.isEmpty(user.getPhone())) {
                mMobileNumberView.setText(user.getPhone());
            }

            if (!TextUtils.isEmpty(user.getOfficePhone())) {
                mOfficeNumberView.setText(user.getOfficePhone());
            }

            if (!TextUtils.isEmpty(user.getOfficeEmail())) {
                mEmailAddressView.setText(user.getOfficeEmail());
            }

            if (!TextUtils.isEmpty(user.getOfficeWebSite())) {
                mWebsiteView.setText(user.getOfficeWebSite());
            }
        }
        // Only non-empty fields are written. An emptied field is left out of brokerageObject.
        saveChanges.setOnClickListener(bt -> {
            try {
                if(brokerageObject == null){
                    return;
                }

                // Without an attached host the click is ignored before any JSON is built.
                if(mListener == null){
                      return;
                }

                brokerageObject = new JSONObject();

                // Each key is added only for a non-empty field, so filling just the name and the
                // office phone yields an object with only officeName and officePhone.
                if(!TextUtils.isEmpty(nameView.getText()))
                    brokerageObject.put("officeName",nameView.getText());

                if(!TextUtils.isEmpty(mAddress1.getText()))
                    brokerageObject.put("officeAddress",mAddress1.getText());

                if(!TextUtils.isEmpty(mAddress2.getText()))
                    brokerageObject.put("officeDetailAddress",mAddress2.getText());

                if(!TextUtils.isEmpty(mMobileNumberView.getText()))
                    brokerageObject.put("phone",mMobileNumberView.getText());

                if(!TextUtils.isEmpty(mOfficeNumberView.getText()))
                    brokerageObject.put("officePhone",mOfficeNumberView.getText());

                if(!TextUtils.isEmpty(mEmailAddressView.getText()))
                    brokerageObject.put("officeEmail",mEmailAddressView.getText());

                if(!TextUtils.isEmpty(mWebsiteView.getText()))
                    brokerageObject.put("officeWebSite",mWebsiteView.getText());

                // The real-estate field is sent under the agentLicense key.
                if(!TextUtils.isEmpty(mRealEstateView.getText()))
                    brokerageObject.put("agentLicense",mRealEstateView.getText());

                // Both put and onSaveChanges can throw JSONException; it is caught below and only
                // printed, so the user sees no error and no retry happens.
                mListener.onSaveChanges(brokerageObject);
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        });
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast here with a RuntimeException
        // naming that host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Contract for the host activity: it receives the object of filled fields on each save click
     * and may itself throw JSONException.
     */
    public interface OnFragmentInteractionListener {
        public void onSaveChanges(JSONObject profile) throws JSONException;
    }
}
