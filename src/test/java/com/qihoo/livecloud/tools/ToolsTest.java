package com.qihoo.livecloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void versionCheckComparesPartsAsNumbers() {
        Version.check("2.0.3.0");
        Version.check("2.0.2.99");
        Version.check("2.0");
        try {
            Version.check("2.0.10.0");
            fail("2.0.3.0 is older than 2.0.10.0");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void urlSafeEncodingIsUnpaddedBase64() throws Exception {
        String encoded = UrlSafeEncode.encode("r1?>~");
        assertEquals("cjE_Pn4", encoded);
        assertEquals("r1?>~", new String(Base64.decode(encoded, Base64.URL_SAFE), "UTF-8"));
    }

    @Test
    public void cloudControlFallsBackToTheDefaultModel() {
        assertNull(SDKInteractCloudControl.fromJsonString(null));
        assertNull(SDKInteractCloudControl.fromJsonString("{not json"));
        SDKInteractCloudControl shipped = SDKInteractCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        assertEquals(1, shipped.getCombinedTask());
        assertEquals(10, shipped.getStreamStatusInterval());
        assertEquals(368, shipped.getModel("anchor").getWidth());
        assertEquals(240, shipped.getModel("guest").getWidth());
        assertEquals(shipped.getModel("default").getVideo_bitrate(), shipped.getModel("nobody").getVideo_bitrate());
        assertEquals(0, SDKInteractCloudControl.fromJsonString("{}").getModel("anchor").getWidth());
    }
}
