/*
 * Stand-in for the second-generation ID card reader (a device) and its SDK. The card on the
 * reader is the UTF-8 properties file named by the system property idcard.file: name, sex,
 * nation, birthday, address, number, authority, validFrom, validTo (dates yyyyMMdd, validTo blank
 * for a long-term card) and photo, a JPEG path relative to that file. Error codes: 1 not open,
 * 2 no card, 3 read error (res/values/strings.xml holds their texts).
 */
package cn.com.pelnofen.idcard;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;

import cn.com.pelnofen.util.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class IDCardReader {
    private static final int ERROR_NOT_OPEN = 1;
    private static final int ERROR_NO_CARD = 2;
    private static final int ERROR_READ = 3;

    private static final IDCardReader instance = new IDCardReader();

    private volatile boolean opened;

    public static IDCardReader getInstance() {
        return instance;
    }

    public int powerOn() {
        return 0;
    }

    public int open() {
        opened = true;
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }

    public int powerOff() {
        return 0;
    }

    public Result read() {
        Result res = new Result();
        String path = System.getProperty("idcard.file");
        if (!opened) {
            res.error = ERROR_NOT_OPEN;
        } else if (path == null || !new File(path).isFile()) {
            // As a reader does, wait a little for a card before answering none.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            res.error = ERROR_NO_CARD;
        } else {
            File file = new File(path);
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                Properties fields = new Properties();
                fields.load(in);
                File photo = new File(file.getParentFile(), fields.getProperty("photo", ""));
                Bitmap bmp = BitmapFactory.decodeFile(photo.getPath());
                if (bmp == null) {
                    res.error = ERROR_READ;
                } else {
                    res.data = new IDCard(fields, bmp);
                }
            } catch (Exception e) {
                res.error = ERROR_READ;
            }
        }
        return res;
    }
}
