package dz.cartel.cdd.launcher

import android.app.admin.DeviceAdminReceiver

// The Device Owner admin component.
class AdminReceiver : DeviceAdminReceiver()
