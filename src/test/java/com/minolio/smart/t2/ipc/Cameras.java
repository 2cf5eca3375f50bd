package com.minolio.smart.t2.ipc;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.core.IpcHelper;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.dao.IpcMsgDao;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import hsl.p2pipcam.nativecaller.LanCameras;
import standin.SmartServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera tests' common part: the phone with one stored camera ("Front door") and the server
 * stand-in, the app's main screen showing it, and the newest message row.
 */
class Cameras {
    static final String DID = "IPCM-100001-ABCDE";
    private final SmartServer server = new SmartServer();
    MainActivity main;

    /** The cameras at their factory state, the phone's card mounted and this camera stored. */
    Cameras() throws Exception {
        LanCameras.reset();
        Phone.forgetDevices();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's folders are made once per class loader; the test's storage is new each test.
        new File(IpcHelper.IMAGE_PATH).mkdirs();
        new File(IpcHelper.VIDEO_PATH).mkdirs();
        server.start();
        Phone.useServer(server);
        DeviceDao.add(new Device("Front door", DID, "", "admin", "123456", "", 0, 1));
    }

    /** The app's start: the device list, with the camera connected. */
    MainActivity start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.startRequestedServices();
        Phone.run(600);
        return main;
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.list_view);
    }

    /** The list row of the camera (the first row). */
    View row() {
        ListView list = list();
        return list.getAdapter().getView(0, null, list);
    }

    /** The camera's row tapped: the intent of the screen it opens. */
    Intent tapRow() {
        list().performItemClick(row(), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    static IpcMsg newestMessage() {
        List<IpcMsg> all = IpcMsgDao.getAll();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
