/*
 * Holds one content record as public fields, with helpers that read its comma-separated type codes
 * and turn its start and end text into Date values. The type checks share a list split from
 * typeCodes on first use and kept afterwards. getEndDate calls getStartDate, and both write a
 * replacement back into their text field when parsing fails.
 */
package jp.pp.android.tccm.content.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * コンテントステータスマスターと関連情報構造体.
 */
public class ContentInfo2 extends BaseModel {

    /**
     * コンテントID.
     */
    public String contentId;

    /**
     * PCID.
     */
    public String pcId;

    /**
     * キャンペーンID.
     */
    public String campaignId;

    /**
     * タグ.
     */
    public String tag;

    /**
     * 表示テキスト.
     */
    public String displayText;

    /**
     * 表示URL.
     */
    public String displayUrl;

    /**
     * Ｐパスリスト.
     */
    public String ppathList;

    /**
     * 遷移URL.
     */
    public String destinationUrl;

    /**
     * 開始日時.
     */
    public String startDate;

    /**
     * 終了日時.
     */
    public String endDate;

    /**
     * 更新カウント.
     */
    public int actionCount;

    /**
     * 表現カウント.
     */
    public int expressionCount;

    /**
     * コンテントレコメンドフラグ.
     */
    public int recommendFlag;

    /**
     * コンテント抽出日.
     */
    public String extractionDate;

    /**
     * コンテント強制フラグ.
     */
    public int catchFlag;

    /**
     * コンテントにより得られるスコア.
     */
    public float score;

    /**
     * カテゴリ型（カンマ区切り）.
     */
    public String typeCodes;
    /**
     * Whichever type check runs first builds this list from typeCodes, and it is never rebuilt
     * afterwards, so later changes to typeCodes are not seen by the checks.
     */
    private ArrayList<String> typeCodeList = null;

    /**
     * ＮＧフラグ.
     */
    public int ngFlag;

    /**
     * 優先かどうか.
     *
     * @return プライオリティが1の場合true
     */
    public final boolean isPriority() {
        return 1 == this.priority;
    }

    /**
     * プライオリティ
     * 1:優先
     */
    public int priority;

    /**
     * タイプ1を含み、タイプ6・7を含まないかどうか.
     *
     * @return 該当する場合true
     */
    public final boolean hasTypeOneOnly() {
        boolean result = false;
        if (null != this.typeCodes) {
            if (null == this.typeCodeList) {
                // The split is on bare commas with no trimming. "1,3" gives true and "1,7" gives
                // false, but "1, 6" yields " 6", which does not match "6", so it gives true.
                String[] codeArray = this.typeCodes.split(",");
                this.typeCodeList = new ArrayList<String>(Arrays.asList(codeArray));
            }
            if (this.typeCodeList.contains("1")) {
                if (!this.typeCodeList.contains("6") && !this.typeCodeList.contains("7")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * タイプ6または7を含むかどうか.
     *
     * @return 含む場合true
     */
    public final boolean hasTypeSixOrSeven() {
        boolean result = false;
        if (null != this.typeCodes) {
            if (null == this.typeCodeList) {
                String[] str = this.typeCodes.split(",");
                this.typeCodeList = new ArrayList<String>(Arrays.asList(str));
            }
            // Matching is by whole element, so "16" counts as neither "6" nor "7" and gives false.
            if (this.typeCodeList.contains("6") || this.typeCodeList.contains("7")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * タイプ8または9を含むかどうか.
     *
     * @return 含む場合true
     */
    public final boolean hasTypeEightOrNine() {
        boolean result = false;
        if (null != this.typeCodes) {
            if (null == this.typeCodeList) {
                String[] str = this.typeCodes.split(",");
                this.typeCodeList = new ArrayList<String>(Arrays.asList(str));
            }
            if (this.typeCodeList.contains("8") || this.typeCodeList.contains("9")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 表現開始日時.
     */
    public String expressionDate;

    /**
     * 開始日時（Date）を返す
     * @return 開始日時（Date）、開始日時を解析できない場合は現在時刻のDateオブジェクトを返す
     */
    public final Date getStartDate(){
        // The pattern is read from the start of the text, so anything after the minutes is
        // ignored. The format is lenient, so a month of 13 rolls over into the next year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Date date;
        try {
            date = format.parse(this.startDate);
        } catch (ParseException e) {
            // On failure the current time is returned and written back at minute precision, so
            // later calls return that same minute rather than a new current time.
            date = new Date();
            this.startDate = format.format(date);
        }
        return date;
    }

    /**
     * 終了日時（Date）を返す
     * @return 終了日時（Date）、終了日時を解析できない場合は開始日時から3日後のDateオブジェクトを返す
     */
    public final Date getEndDate() {
        Date date;

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        try {
            date = format.parse(this.endDate);
        } catch (ParseException e) {
            //日付が取れない場合は開始日時から3日後を仮の日付とする
            Calendar calendar = Calendar.getInstance();
            // getStartDate may itself replace a bad startDate here. Adding three on Calendar.DATE
            // turns a start at 10:30 into an end three days later at 10:30, which is then written
            // back to endDate.
            calendar.setTime(this.getStartDate());
            calendar.add(Calendar.DATE, 3);
            date = calendar.getTime();
            this.endDate = format.format(date);
        }
        return date;
    }
}
