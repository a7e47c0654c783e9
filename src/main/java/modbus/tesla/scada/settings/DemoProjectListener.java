/*
 * Dialog button handler that fetches the demo project. It disconnects all tag connections and pins
 * the screen orientation, then starts a DownloadTask that writes to the demo project path and is
 * attached to Settings for its progress dialog.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;

import modbus.tesla.client.TagManager;
import modbus.tesla.scada.StoragePaths;

final class DemoProjectListener implements DialogInterface.OnClickListener {
    final Settings settings;

    DemoProjectListener(Settings settings1) {
        settings = settings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        TagManager.disconnectAll(settings);
        // Orientation 2 is landscape, so the screen is locked to sensor landscape (6), otherwise
        // to sensor portrait (7), for the rest of the download.
        if (settings.getResources().getConfiguration().orientation == 2)
            settings.setRequestedOrientation(6);
        else
            settings.setRequestedOrientation(7);
        settings.downloadTask = new DownloadTask(StoragePaths.demoProjectPath);
        settings.downloadTask.attach(settings);
        settings.downloadTask.execute(new String[] {System.getProperty("scada.demo.url", "https://downloads.example/demo/demoproject.tsp")});
    }
}
