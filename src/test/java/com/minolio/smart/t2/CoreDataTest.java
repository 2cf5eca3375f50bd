package com.minolio.smart.t2;

import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.GetHttpReqBean;
import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.core.IscUtils;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.dao.IpcMsgDao;
import com.minolio.smart.t2.util.AppUtil;
import com.minolio.smart.t2.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    @Test
    public void devicesAreStoredFoundRenamedAndDeleted() {
        Device camera = new Device("Door", "abcd-000001-xyz", "", "admin", "123", "", 0, 1);
        DeviceDao.add(camera);
        DeviceDao.add(new Device("Again", "ABCD-000001-XYZ", "", "admin", "1", "", 0, 1));
        Device found = DeviceDao.getDeviceByDid("abcd-000001-xyz");
        assertEquals("Door", found.getAlias());
        assertEquals(2, found.getType());
        assertEquals(-1, found.getUserId());

        DeviceDao.modAlias("abcd-000001-xyz", "Gate");
        DeviceDao.modPwd("ABCD-000001-XYZ", "456");
        found = DeviceDao.getDeviceByDid("ABCD-000001-XYZ");
        assertEquals("Gate", found.getAlias());
        assertEquals("456", found.getPass());
        int count = DeviceDao.getAllDevice().size();

        DeviceDao.del(found.getId());
        assertNull(DeviceDao.getDeviceByDid("abcd-000001-xyz"));
        assertEquals(count - 1, DeviceDao.getAllDevice().size());
    }

    @Test
    public void cameraMessagesAreListed() {
        int before = IpcMsgDao.getAll().size();
        IpcMsg msg = new IpcMsg();
        msg.setDid("CAM1");
        msg.setPath("/sdcard/a.jpg");
        msg.setType(1);
        IpcMsgDao.add(msg);
        assertEquals(before + 1, IpcMsgDao.getAll().size());
        assertEquals("/sdcard/a.jpg", IpcMsgDao.getAll().get(before).getPath());
    }

    @Test
    public void hostBytesAreDecoded() {
        byte[] mac = IscUtils.getMacBytes("aa:bb:cc:0d:ee:ff");
        assertArrayEquals(mac, IscUtils.getMacBytes("AABBCC0DEEFF"));
        assertEquals("AA:BB:CC:0D:EE:FF", IscUtils.getMacString(mac));
        assertEquals("AABBCC0DEEFF", IscUtils.getMacStr(mac));
        byte[] bs = {1, 2, 3, 4, 5, 6, (byte) 192, (byte) 168, 0, (byte) 200};
        assertEquals("192.168.0.200", IscUtils.getIpStr(IscUtils.crop(bs, 6, 10)));
        assertEquals(200, IscUtils.byte2Int(bs[9]));
        assertEquals("00FF7A", IscUtils.bytes2Hex(new byte[]{0, -1, 0x7a}));
    }

    @Test
    public void formBodyIsUrlEncoded() {
        GetHttpReqBean bean = new GetHttpReqBean();
        bean.setDataJson("{\"comm\":\"1\"}");
        bean.setMac("AABB");
        bean.setPwd("a b&c");
        assertEquals("dataJson=%7B%22comm%22%3A%221%22%7D&mac=AABB&pwd=a+b%26c", AppUtil.getReqParamStr(bean));
    }

    @Test
    public void httpGetAndPostReachTheServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) body.write(b);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("GET /a?x=1 ", new HttpUtil().getConnectUrl(base + "/a?x=1", null));
            assertEquals("POST /b ä=1", new HttpUtil().postConnectUrl(base + "/b", "ä=1", null));
        } finally {
            server.stop(0);
        }
        assertNull(new HttpUtil().getConnectUrl("http://127.0.0.1:1/none", null));
    }
}
