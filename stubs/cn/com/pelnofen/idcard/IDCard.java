/*
 * Stand-in for the ID card reader SDK's card (the reader is a device): the fields of the card
 * file that IDCardReader reads.
 */
package cn.com.pelnofen.idcard;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class IDCard {
    private final Properties fields;
    private final Date birthday;
    private final Date validFrom;
    private final Date validTo;
    private final Bitmap photo;

    /** Dates are yyyyMMdd; a blank validTo is a long-term card. */
    IDCard(Properties fields, Bitmap photo) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String to = fields.getProperty("validTo", "").trim();
        this.fields = fields;
        this.birthday = df.parse(fields.getProperty("birthday", ""));
        this.validFrom = df.parse(fields.getProperty("validFrom", ""));
        this.validTo = to.isEmpty() ? null : df.parse(to);
        this.photo = photo;
    }

    public String getName() {
        return fields.getProperty("name", "");
    }

    public String getSex() {
        return fields.getProperty("sex", "");
    }

    public String getNationality() {
        return fields.getProperty("nation", "");
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return fields.getProperty("address", "");
    }

    public String getNumber() {
        return fields.getProperty("number", "");
    }

    public String getAuthority() {
        return fields.getProperty("authority", "");
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
