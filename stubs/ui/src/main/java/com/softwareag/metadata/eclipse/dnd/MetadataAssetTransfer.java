// Stand-in for the vendor's com.softwareag.metadata.eclipse.dnd.MetadataAssetTransfer: the
// drag-and-drop transfer of metadata assets (IMetadataAsset[]) inside the IDE. Like JFace's
// LocalSelectionTransfer it keeps the dragged assets in the running program and passes only a
// marker through the platform.
package com.softwareag.metadata.eclipse.dnd;

import com.softwareag.metadata.api.IMetadataAsset;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class MetadataAssetTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "metadata-asset-transfer-format" + System.currentTimeMillis();
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final MetadataAssetTransfer INSTANCE = new MetadataAssetTransfer();

    private IMetadataAsset[] assets;

    public static MetadataAssetTransfer getInstance() {
        return INSTANCE;
    }

    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    protected void javaToNative(Object object, TransferData transferData) {
        assets = (IMetadataAsset[]) object;
        super.javaToNative(TYPE_NAME.getBytes(StandardCharsets.UTF_8), transferData);
    }

    protected Object nativeToJava(TransferData transferData) {
        Object marker = super.nativeToJava(transferData);
        return marker == null ? null : assets;
    }

    protected boolean validate(Object object) {
        return object instanceof IMetadataAsset[];
    }
}
