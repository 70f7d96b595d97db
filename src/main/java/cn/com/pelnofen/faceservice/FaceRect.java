/*
 * Holds a face bounding box as four ints and passes it between processes through an Android
 * Parcel. writeToParcel writes top, bottom, left and right in that order, and CREATOR reads four
 * ints back in the same order into the four-argument constructor. equals and hashCode both use all
 * four coordinates.
 */
package cn.com.pelnofen.faceservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 人脸坐标信息,4个int值 其用Parcelable的方式实现进程间通信,主要用于人脸检测成功后回传坐标
 * 
 */
public class FaceRect implements Parcelable {
	/** 编号:1 */
	public int iTop;
	/** 编号:2 */
	public int iBottom;
	/** 编号:3 */
	public int iLeft;
	/** 编号:4 */
	public int iRight;

	@Override
	public String toString() {
		return "FaceRect [iTop=" + iTop + ", iBottom=" + iBottom + ", iLeft="
				+ iLeft + ", iRight=" + iRight + "]";
	}

	public FaceRect(int iTop_, int iBottom_, int iLeft_, int iRight_) {
		super();
		iTop = iTop_;
		iBottom = iBottom_;
		iLeft = iLeft_;
		iRight = iRight_;
	}

	/**
	 * Leaves all four coordinates at 0.
	 */
	public FaceRect() {
		super();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds bottom, left, right and top into a seed of 1 with multiplier 31, and overflow
		// simply wraps. For example, all-zero coordinates give 31, 961, 29791 and then 923521.
		result = prime * result + iBottom;
		result = prime * result + iLeft;
		result = prime * result + iRight;
		result = prime * result + iTop;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this compares exact classes, a subclass instance never equals a plain FaceRect,
		// even when its coordinates match.
		if (getClass() != obj.getClass())
			return false;
		FaceRect other = (FaceRect) obj;
		if (iBottom != other.iBottom)
			return false;
		if (iLeft != other.iLeft)
			return false;
		if (iRight != other.iRight)
			return false;
		if (iTop != other.iTop)
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iTop);
		dest.writeInt(iBottom);
		dest.writeInt(iLeft);
		dest.writeInt(iRight);
	}

	public static final Parcelable.Creator<FaceRect> CREATOR = new Parcelable.Creator<FaceRect>() {
		@Override
		public FaceRect[] newArray(int size) {
			return new FaceRect[size];
		}

		@Override
		public FaceRect createFromParcel(Parcel in) {
			// 注意这里读数据的顺序一定要和上面写数据的顺序一致
			Log.i("UserInfo", "客户端UserInfo被反序列化");
			// Java evaluates arguments left to right, so the four readInt calls fill iTop,
			// iBottom, iLeft and iRight, matching writeToParcel. Reordering either side silently
			// swaps coordinates.
			return new FaceRect(in.readInt(), in.readInt(), in.readInt(),
					in.readInt());
		}
	};
}
