/*
 * Checks the asset reader that the native gateway hands out. openForRead gives a handle, length
 * and read take that handle with an absolute offset, and close ends it. Names that don't resolve
 * give null.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AssetTest extends GameTestBase {

    @Test
    public void opensMeasuresAndReadsAnAsset() {
        launch();
        ResourceAccess assets = (ResourceAccess) NativeGateway.getResourceManager();
        Object png = assets.openForRead("Default.png");
        assertEquals(137, assets.length(png));
        // A PNG file starts with byte 0x89 and then the letters PNG, so this shows that offset 0
        // is the asset's first byte.
        byte[] head = new byte[4];
        assertEquals(4, assets.read(png, 0, head));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        assets.close(png);
    }

    @Test
    public void zipNameOpensItsOggCompanion() {
        launch();
        ResourceAccess assets = (ResourceAccess) NativeGateway.getResourceManager();
        Object level = assets.openForRead("level.zip");
        assertEquals(518, assets.length(level));
        byte[] two = new byte[2];
        // Offset 6 + 256 + 10 is 272. Reads take absolute offsets, so no earlier read is needed to
        // reach it.
        assertEquals(2, assets.read(level, 6 + 256 + 10, two));
        assertArrayEquals(new byte[] {10, 11}, two);
        // an earlier position after a later one
        assertEquals(2, assets.read(level, 4, two));
        assertArrayEquals(new byte[] {0, 2}, two);
        // past the end: fewer bytes, then none
        byte[] four = new byte[4];
        // The asset is 518 bytes long, so offset 516 leaves only 2 bytes and the count returned is
        // 2. At 518 nothing is left and 0 comes back.
        assertEquals(2, assets.read(level, 516, four));
        assertEquals((byte) 254, four[0]);
        assertEquals((byte) 255, four[1]);
        assertEquals(0, assets.read(level, 518, four));
        assets.close(level);
    }

    @Test
    public void missingNameGivesNull() {
        launch();
        ResourceAccess assets = (ResourceAccess) NativeGateway.getResourceManager();
        assertNull(assets.openForRead("missing.png"));
        assertNull(assets.openForRead("missing.zip"));
        // length accepts any object, and a plain string that no openForRead returned gives -1.
        assertEquals(-1, assets.length("not a file"));
    }
}
