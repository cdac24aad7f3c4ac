// Stand-in for MaterialHelpTutorial za.co.riggaroo.materialhelptutorial.TutorialItem: one tutorial page (title, subtitle, background colour, image), as resource ids.
package za.co.riggaroo.materialhelptutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialItem implements Parcelable {

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };

    private final int titleRes;
    private final int subTitleRes;
    private final int backgroundColorRes;
    private final int foregroundImageRes;

    public TutorialItem(int titleRes, int subTitleRes, int backgroundColorRes, int foregroundImageRes) {
        this.titleRes = titleRes;
        this.subTitleRes = subTitleRes;
        this.backgroundColorRes = backgroundColorRes;
        this.foregroundImageRes = foregroundImageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSubTitleRes() {
        return subTitleRes;
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public int getForegroundImageRes() {
        return foregroundImageRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleRes);
        dest.writeInt(subTitleRes);
        dest.writeInt(backgroundColorRes);
        dest.writeInt(foregroundImageRes);
    }
}
