/*
 * Builds the About tab from the shell_about layout and routes taps on four rows through one click
 * listener, the fragment itself. Once the view exists it fills the version line from the package
 * manager. Three rows start other screens. The update row runs an AppVersionUpdate against a URL
 * built from the server ip and port that T2App returns when the tap happens, so the check follows
 * whatever server the app currently points at.
 */
package com.minolio.smart.t2.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.util.AppVersionUpdate;

/**
 * The About tab. Shows the installed version and opens the app description, the camera alarm
 * settings, the push settings and the update check.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.shell_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs on the tree that onCreateView returned; onClick tells the four rows apart by view
        // id.
        TextView version = (TextView) view.findViewById(R.id.about_version);
        version.setText(getString(R.string.shell_version, getVersionName()));
        view.findViewById(R.id.about_desc).setOnClickListener(this);
        view.findViewById(R.id.about_ipc).setOnClickListener(this);
        view.findViewById(R.id.about_isc).setOnClickListener(this);
        view.findViewById(R.id.about_update).setOnClickListener(this);
    }

    /**
     * Reads versionName from this app's own package info.
     */
    private String getVersionName() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the shell_version text is filled with an empty name rather
            // than failing.
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four rows wired in onViewCreated match no case and do nothing.
        switch (view.getId()) {
            case R.id.about_desc:
                startActivity(new Intent(getActivity(), AppVersionActivity.class));
                break;
            case R.id.about_ipc:
                startActivity(new Intent(getActivity(), AppVersionActivity.IpcSetActivity.class));
                break;
            case R.id.about_isc:
                startActivity(new Intent(getActivity(), IscSetActivity.class));
                break;
            // The URL is the scheme, server ip, a colon, the port and a fixed path, so a port of
            // 8080 gives a request ending in :8080/api/Smart/AppVersion.
            case R.id.about_update:
                // The version JSON comes from the same web server as the device list.
                new AppVersionUpdate(getActivity(), true).exec("http://" + T2App.getServerIp() + ":"
                        + T2App.getServerPort() + "/api/Smart/AppVersion");
                break;
        }
    }
}
