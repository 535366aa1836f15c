package jp.pp.android.tccm.content.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.pp.android.tccm.util.DateRange;

/**
 * コンテントステータス (content_status の1行) と、そのトリガー (context_catching_status の行).
 */
public class ContentInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    /** コンテントID. */
    public String contentId;
    /** PCID. */
    public String pcId;
    /** キャンペーンID. */
    public String campaignId;
    /** クライアントのコンテントID ("id/版"). */
    public String clientContentId;
    /** 表示条件 (プロファイルの木のJSON). */
    public String filterKey;
    /** クライアントパラメータ. */
    public String clientParameter;
    /** 表示テキスト1 (本文). */
    public String displayText1;
    /** 表示テキスト4. */
    public String displayText4;
    /** Ｐパスリスト. */
    public String ppathList;
    /** タグ. */
    public String tag;
    /** 遷移URL. */
    public String destinationUrl;
    /** クリック後の動作 (redirect_lp / telephone / redirect_app). */
    public String afterClickKind;
    /** クリック後の動作の引数 (URLや電話番号). */
    public String afterClickArgument;
    /** コンテント種別. */
    public String contentType;
    /** 配信日時. */
    public String pushTime;
    /** 有効期限. */
    public String expiry;
    /** 公開開始日時. */
    public String startDate;
    /** 公開終了日時. */
    public String endDate;
    /** 抽出日時. */
    public String extractionDate;
    /** 取得元ドメイン. */
    public String domain;
    /** 表示済みフラグ. */
    public int recommendFlag;
    /** プッシュ設定 (0 通知 / 1 通知とポップアップ / 2 アプリへ). */
    public int pushSetting;
    /** 表示回数. */
    public int displayCount;
    /** トリガースコア. */
    public float triggerScore;
    /** トリガー. */
    public List<ContentInfo2> statusList = new ArrayList<ContentInfo2>();

    public ContentInfo() {
    }

    /**
     * コンテントIDが無いか、公開終了日時を過ぎていれば無効.
     */
    public boolean isInvalid() {
        if (contentId == null || contentId.length() == 0) {
            return true;
        }
        final Date end = DateRange.parse(endDate, DateRange.FORMAT);
        return end != null && end.before(new Date());
    }
}
