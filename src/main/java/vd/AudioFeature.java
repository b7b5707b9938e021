package vd;

import app.features.ComponentHolder;

/** The audio feature: DualPanelActivity stops its playback when a Nav says isAudioCancel. */
public interface AudioFeature extends ComponentHolder {

    void stopPlayback();
}
