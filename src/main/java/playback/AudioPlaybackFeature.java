package playback;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.CoreModel;

import app.menu.ViewHolderFactory;
import menu.MenuStyles;
import vd.AudioFeature;

/**
 * The audio feature: stops the playing service that PlaybackManager names, through its binder, as
 * the media bar drives it. Its screen is the product's home screen.
 */
public class AudioPlaybackFeature implements AudioFeature {

    private final Context context;

    private final CoreModel product;

    public AudioPlaybackFeature(Context context, CoreModel product) {
        this.context = context;
        this.product = product;
    }

    @Override
    public String getPath() {
        return "/audio";
    }

    @Override
    public Fragment createFragment() {
        return product.createHomeFragment();
    }

    @Override
    public ViewHolderFactory createViewHolderFactory() {
        return MenuStyles.INSTANCE.getStandard();
    }

    @Override
    public void stopPlayback() {
        final Class<? extends Service> service = product.getComponent(PlaybackManager.class).getServiceClass();
        if (service == null || !isRunning(service)) {
            return;
        }
        // Flag 0 binds without creating the service; the binding is dropped once playback stops.
        context.bindService(new Intent(context, service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((MediaBinder) binder).stop();
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    /** Whether the app's own service of this class runs (getRunningServices still tells its caller's own). */
    private boolean isRunning(Class<? extends Service> service) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
