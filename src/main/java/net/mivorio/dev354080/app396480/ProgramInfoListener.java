/*
 * Lets implementers handle ProgramInfo while being fed through MetadataCallback.
 */
package net.mivorio.dev354080.app396480;

/**
 * Receives a file's tags as {@link ProgramInfo}. Being a {@link MetadataCallback}, it is fed by
 * {@link MetadataTask} and {@link RemoteMetadataTask}, whose metadata is handed on as it is.
 */
public interface ProgramInfoListener extends MetadataCallback {

    public void onMetadataLoaded(ProgramInfo info);

    @Override
    public default void onMetadataLoaded(MediaMetadata metadata) {
        // The cast hands on the same metadata object, so it must implement ProgramInfo.
        onMetadataLoaded((ProgramInfo) metadata);
    }
}
