/*
 * Carries one identity-document record and a live-capture comparison result between processes as a
 * Parcelable. It holds eleven String fields, six int size and region fields, a String score and an
 * int result flag. writeToParcel writes all nineteen in declaration order, and CREATOR reads them
 * back in that same sequence straight into the nineteen-argument constructor. The constructor's
 * parameter order, the write order and the read order must therefore change together. The
 * accessors are plain get/set pairs with no checks, and equals and hashCode compare every field,
 * with two null Strings counting as equal.
 */
package cn.com.pelnofen.faceservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 用户信息类对象 其用Parcelable的方式实现进程间通信,主要用于服务端将人脸验证结果回传到客户端
 * 
 */
public class UserInfo implements Parcelable {
	/** 证件号码:1 */
	private String strIDCode;
	/** 姓名:2 */
	private String strName;
	/** 性别:3 */
	private String strGender;
	/** 出生日期:4 */
	private String strBirthDate;

	/**
	 * Base64 JPG 证件头像:5
	 */
	private String strBase64JPGFaceImage;
	/** 民族:6 */
	private String strNation;
	/** 地址:7 */
	private String strAddress;
	/** 签发机关:8 */
	private String strPolice;
	/** 有效期:9 */
	private String strValidate;
	/** 证件特征数:10 */
	private String pbFeature;
	/**
	 * Base64 JPG 现场照:11
	 */
	private String strBase64JPGCapture;

	/** 证件照传图片宽:12 */
	private int iWidth;
	/** 证件照传图片高:13 */
	private int iHeight;
	/** 现场照识别出来的区域:14 */
	private int iLeft;
	/** 现场照识别出来的区域:15 */
	private int iRight;
	/** 现场照识别出来的区域:16 */
	private int iTop;
	/** 现场照识别出来的区域:17 */
	private int iBottom;
	/** 现场照和证件照比对分数:18 */
	private String strScore;
	/** 现场照和证件照比对结果(1成功,0失败):19 */
	private int bResult;

	/**
	 * Leaves every String null and every int 0. Parcel.writeString accepts null and readString
	 * returns it, so a default instance still survives a round trip.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * The parameter order is the wire order CREATOR relies on. Note that the region comes as left,
	 * right, top, bottom, unlike FaceRect's constructor, which takes top, bottom, left, right.
	 */
	public UserInfo(String strIDCode_, String strName_, String strGender_,
			String strBirthDate_, String strBase64JPGFaceImage_,
			String strNation_, String strAddress_, String strPolice_,
			String strValidate_, String pbFeature_,
			String strBase64JPGCapture_, int iWidth_, int iHeight_, int iLeft_,
			int iRight_, int iTop_, int iBottom_, String strScore_, int bResult_) {
		super();
		strIDCode = strIDCode_;
		strName = strName_;
		strGender = strGender_;
		strBirthDate = strBirthDate_;
		strBase64JPGFaceImage = strBase64JPGFaceImage_;
		strNation = strNation_;
		strAddress = strAddress_;
		strPolice = strPolice_;
		strValidate = strValidate_;
		pbFeature = pbFeature_;
		strBase64JPGCapture = strBase64JPGCapture_;
		iWidth = iWidth_;
		iHeight = iHeight_;
		iLeft = iLeft_;
		iRight = iRight_;
		iTop = iTop_;
		iBottom = iBottom_;
		strScore = strScore_;
		bResult = bResult_;
	}

	/** 证件号码:1 */
	public final String getStrIDCode() {
		// Accessors from strIDCode through pbFeature are declared final, so subclasses cannot
		// override them. The image, size, region, score and result accessors are not final.
		return strIDCode;
	}

	/** 证件号码:1 */
	public final void setStrIDCode(String _strIDCode) {
		// Stores the reference as given; null is allowed and travels through the parcel as null.
		strIDCode = _strIDCode;
	}

	/** 姓名:2 */
	public final String getStrName() {
		return strName;
	}

	/** 姓名:2 */
	public final void setStrName(String _strName) {
		strName = _strName;
	}

	/** 性别:3 */
	public final String getStrGender() {
		return strGender;
	}

	/** 性别:3 */
	public final void setStrGender(String _strGender) {
		strGender = _strGender;
	}

	/** 出生日期:4 */
	public final String getStrBirthDate() {
		return strBirthDate;
	}

	/** 出生日期:4 */
	public final void setStrBirthDate(String _strBirthDate) {
		strBirthDate = _strBirthDate;
	}

	/**
	 * Base64 JPG 证件头像:5
	 * 
	 * @return strBase64JPGFaceImage Base64 JPG 证件头像
	 */
	public String getStrBase64JPGFaceImage() {
		// Returns the Base64 text exactly as stored; no decoding or validation happens here.
		return strBase64JPGFaceImage;
	}

	/**
	 * Base64 JPG 证件头像:5
	 * 
	 * @param strBase64JPGFaceImage
	 *            Base64 JPG 证件头像
	 */
	public void setStrBase64JPGFaceImage(String strBase64JPGFaceImage) {
		// The explicit this is required because the parameter shadows the field. Without it the
		// assignment would only change the parameter and leave the field untouched.
		this.strBase64JPGFaceImage = strBase64JPGFaceImage;
	}

	/** 民族:6 */
	public final String getStrNation() {
		return strNation;
	}

	/** 民族:6 */
	public final void setStrNation(String _strNation) {
		strNation = _strNation;
	}

	/** 地址:7 */
	public final String getStrAddress() {
		return strAddress;
	}

	/** 地址:7 */
	public final void setStrAddress(String _strAddress) {
		strAddress = _strAddress;
	}

	/** 签发机关:8 */
	public final String getStrPolice() {
		return strPolice;
	}

	/** 签发机关:8 */
	public final void setStrPolice(String _strPolice) {
		strPolice = _strPolice;
	}

	/** 有效期:9 */
	public final String getStrValidate() {
		return strValidate;
	}

	/** 有效期:9 */
	public final void setStrValidate(String _strValidate) {
		strValidate = _strValidate;
	}

	/** 证件特征数:10 */
	public final String getPbFeature() {
		// Although a feature value, it is kept as a String, so it is parcelled with writeString
		// like the text fields.
		return pbFeature;
	}

	/** 证件特征数:10 */
	public final void setPbFeature(String _pbFeature) {
		pbFeature = _pbFeature;
	}

	/**
	 * Base64 JPG 现场照:11
	 * 
	 * @return strBase64JPGCapture Base64 JPG 现场照
	 */
	public String getStrBase64JPGCapture() {
		// Like the document photo, the capture image is kept as Base64 text, and its length
		// directly sets the size of the parcel.
		return strBase64JPGCapture;
	}

	/**
	 * Base64 JPG 现场照:11
	 * 
	 * @param strBase64JPGCapture
	 *            Base64 JPG 现场照
	 */
	public void setStrBase64JPGCapture(String strBase64JPGCapture) {
		this.strBase64JPGCapture = strBase64JPGCapture;
	}

	/** 证件照传图片宽:12 */
	public int getiWidth() {
		return iWidth;
	}

	/** 证件照传图片宽:12 */
	public void setiWidth(int iWidth) {
		this.iWidth = iWidth;
	}

	/** 证件照传图片高:13 */
	public int getiHeight() {
		return iHeight;
	}

	/** 证件照传图片高:13 */
	public void setiHeight(int iHeight) {
		this.iHeight = iHeight;
	}

	/** 现场照识别出来的区域:14 */
	public int getiLeft() {
		return iLeft;
	}

	/** 现场照识别出来的区域:14 */
	public void setiLeft(int iLeft) {
		this.iLeft = iLeft;
	}

	/** 现场照识别出来的区域:15 */
	public int getiRight() {
		return iRight;
	}

	/** 现场照识别出来的区域:15 */
	public void setiRight(int iRight) {
		this.iRight = iRight;
	}

	/** 现场照识别出来的区域:16 */
	public int getiTop() {
		return iTop;
	}

	/** 现场照识别出来的区域:16 */
	public void setiTop(int iTop) {
		this.iTop = iTop;
	}

	/** 现场照识别出来的区域:17 */
	public int getiBottom() {
		return iBottom;
	}

	/** 现场照识别出来的区域:17 */
	public void setiBottom(int iBottom) {
		this.iBottom = iBottom;
	}

	/** 现场照和证件照比对分数:18 */
	public String getStrScore() {
		return strScore;
	}

	/** 现场照和证件照比对分数:18 */
	public void setStrScore(String strScore) {
		this.strScore = strScore;
	}

	/** 现场照和证件照比对结果(1成功,0失败):19 */
	public int getbResult() {
		// Stored as an int rather than a boolean. Neither the setter nor the parcel code restricts
		// it to 1 or 0, so callers must check the exact value they expect.
		return bResult;
	}

	/** 现场照和证件照比对结果(1成功,0失败):19 */
	public void setbResult(int bResult) {
		this.bResult = bResult;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes the seven ints first, then the Strings, each with multiplier 31 and a null
		// counting as 0. Hashing the Base64 image strings walks their full length the first time
		// String.hashCode runs on them.
		result = prime * result + bResult;
		result = prime * result + iBottom;
		result = prime * result + iHeight;
		result = prime * result + iLeft;
		result = prime * result + iRight;
		result = prime * result + iTop;
		result = prime * result + iWidth;
		result = prime * result
				+ ((pbFeature == null) ? 0 : pbFeature.hashCode());
		result = prime * result
				+ ((strAddress == null) ? 0 : strAddress.hashCode());
		result = prime
				* result
				+ ((strBase64JPGCapture == null) ? 0 : strBase64JPGCapture
						.hashCode());
		result = prime
				* result
				+ ((strBase64JPGFaceImage == null) ? 0 : strBase64JPGFaceImage
						.hashCode());
		result = prime * result
				+ ((strBirthDate == null) ? 0 : strBirthDate.hashCode());
		result = prime * result
				+ ((strGender == null) ? 0 : strGender.hashCode());
		result = prime * result + ((strIDCode == null) ? 0 : strIDCode.hashCode());
		result = prime * result + ((strName == null) ? 0 : strName.hashCode());
		result = prime * result
				+ ((strNation == null) ? 0 : strNation.hashCode());
		result = prime * result
				+ ((strPolice == null) ? 0 : strPolice.hashCode());
		result = prime * result + ((strScore == null) ? 0 : strScore.hashCode());
		result = prime * result
				+ ((strValidate == null) ? 0 : strValidate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class matching keeps equals symmetric; a subclass instance is never equal to a
		// UserInfo.
		if (getClass() != obj.getClass())
			return false;
		UserInfo other = (UserInfo) obj;
		if (bResult != other.bResult)
			return false;
		if (iBottom != other.iBottom)
			return false;
		if (iHeight != other.iHeight)
			return false;
		if (iLeft != other.iLeft)
			return false;
		if (iRight != other.iRight)
			return false;
		if (iTop != other.iTop)
			return false;
		if (iWidth != other.iWidth)
			return false;
		// Each String comparison uses this same null-safe pattern: null matches only null,
		// otherwise String.equals decides.
		if (pbFeature == null) {
			if (other.pbFeature != null)
				return false;
		} else if (!pbFeature.equals(other.pbFeature))
			return false;
		if (strAddress == null) {
			if (other.strAddress != null)
				return false;
		} else if (!strAddress.equals(other.strAddress))
			return false;
		if (strBase64JPGCapture == null) {
			if (other.strBase64JPGCapture != null)
				return false;
		} else if (!strBase64JPGCapture.equals(other.strBase64JPGCapture))
			return false;
		if (strBase64JPGFaceImage == null) {
			if (other.strBase64JPGFaceImage != null)
				return false;
		} else if (!strBase64JPGFaceImage.equals(other.strBase64JPGFaceImage))
			return false;
		if (strBirthDate == null) {
			if (other.strBirthDate != null)
				return false;
		} else if (!strBirthDate.equals(other.strBirthDate))
			return false;
		if (strGender == null) {
			if (other.strGender != null)
				return false;
		} else if (!strGender.equals(other.strGender))
			return false;
		if (strIDCode == null) {
			if (other.strIDCode != null)
				return false;
		} else if (!strIDCode.equals(other.strIDCode))
			return false;
		if (strName == null) {
			if (other.strName != null)
				return false;
		} else if (!strName.equals(other.strName))
			return false;
		if (strNation == null) {
			if (other.strNation != null)
				return false;
		} else if (!strNation.equals(other.strNation))
			return false;
		if (strPolice == null) {
			if (other.strPolice != null)
				return false;
		} else if (!strPolice.equals(other.strPolice))
			return false;
		if (strScore == null) {
			if (other.strScore != null)
				return false;
		} else if (!strScore.equals(other.strScore))
			return false;
		if (strValidate == null) {
			if (other.strValidate != null)
				return false;
		} else if (!strValidate.equals(other.strValidate))
			return false;
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Logs under the tag UserInfo on every serialization, once per object written.
		Log.i("UserInfo", "客户端UserInfo被序列化");
		// The eleven Strings go first, in declaration order; CREATOR's first eleven readString
		// calls depend on this position.
		dest.writeString(strIDCode);
		dest.writeString(strName);
		dest.writeString(strGender);
		dest.writeString(strBirthDate);
		dest.writeString(strBase64JPGFaceImage);
		dest.writeString(strNation);
		dest.writeString(strAddress);
		dest.writeString(strPolice);
		dest.writeString(strValidate);
		dest.writeString(pbFeature);
		dest.writeString(strBase64JPGCapture);
		// The six ints follow the Strings, in the order width, height, left, right, top, bottom.
		dest.writeInt(iWidth);
		dest.writeInt(iHeight);
		dest.writeInt(iLeft);
		dest.writeInt(iRight);
		dest.writeInt(iTop);
		dest.writeInt(iBottom);
		// Score and result close the record as a String and then an int. Moving either one shifts
		// every later read in CREATOR.
		dest.writeString(strScore);
		dest.writeInt(bResult);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo[] newArray(int size) {
			// Required by Parcelable.Creator so typed arrays of UserInfo can be unparcelled.
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel in) {
			// Arguments evaluate left to right. Eleven readString calls fill strIDCode through
			// strBase64JPGCapture, six readInt calls fill iWidth through iBottom, and then
			// readString and readInt supply strScore and bResult.
			Log.i("UserInfo", "客户端UserInfo被反序列化");
			// 注意这里读数据的顺序一定要和上面写数据的顺序一致
			return new UserInfo(in.readString(), in.readString(), in
					.readString(), in.readString(), in.readString(), in
					.readString(), in.readString(), in.readString(), in
					.readString(), in.readString(), in.readString(),

					in.readInt(), in.readInt(), in.readInt(), in.readInt(), in
							.readInt(), in.readInt(),

					in.readString(), in.readInt());
		}
	};

	@Override
	public String toString() {
		// Prints every field, including both full Base64 images and the document fields, so the
		// result can be very long.
		return "UserInfo [strIDCode=" + strIDCode + ", strName=" + strName
				+ ", strGender=" + strGender + ", strBirthDate=" + strBirthDate
				+ ", strBase64JPGFaceImage=" + strBase64JPGFaceImage
				+ ", strNation=" + strNation + ", strAddress=" + strAddress
				+ ", strPolice=" + strPolice + ", strValidate=" + strValidate
				+ ", pbFeature=" + pbFeature + ", strBase64JPGCapture="
				+ strBase64JPGCapture + ", iWidth=" + iWidth + ", iHeight="
				+ iHeight + ", iLeft=" + iLeft + ", iRight=" + iRight
				+ ", iTop=" + iTop + ", iBottom=" + iBottom + ", strScore="
				+ strScore + ", bResult=" + bResult + "]";
	}

}
