/*
 * Observable WireGuard Tunnel that holds the config, a name, the current state and the time the
 * tunnel came up. The backend reports changes through onStateChange, which calls setState, and
 * setState notifies data-binding observers of BR.state.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import ee.datafree.connect.BR;

public final class TunnelModel extends BaseObservable implements Tunnel {
    public final Config config;
    public final String key;
    public long startTime;

    public State state;

    public TunnelModel(final String name, final Config config) {
        // Names that do not match Tunnel.NAME_PATTERN are replaced by "default".
        key = !Tunnel.NAME_PATTERN.matcher(name).matches() ? "default" : name;
        this.config = config;
        state = State.DOWN;
    }

    public void setState(final State state) {
        this.state = state;
        // The up time comes from elapsedRealtime, which wall-clock changes do not affect; -1 marks
        // any state other than UP.
        startTime = (state == State.UP) ? SystemClock.elapsedRealtime() : -1;
        notifyPropertyChanged(BR.state);
        Log.d("BinuTunnel", "onStateChange: " + state +"  "+startTime);

    }

    public void setStateAsync(final State state) {
        new Thread(new BackgroundTask(this, state, 3)).start();
    }

    @Override
    @NonNull
    public String getName() {
        return key;
    }

    @Override
    public void onStateChange(State state) {
        setState(state);

    }
}
