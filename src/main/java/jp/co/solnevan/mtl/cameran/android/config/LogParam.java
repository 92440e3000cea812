package jp.co.solnevan.mtl.cameran.android.config;

public enum LogParam {

    /** OSタイプ(0:iOS、1:Android) */
    os,
    /** 起動/終了 いずれか(例 : start / end) */
    action_type,
    /** 写真ID */
    photo_id,
    /** ユーザーID */
    user_id,
    /** more数(例:more_count:[４]) */
    more_count,
    /** 閲覧タイプ */
    view_type,
    /** コメント */
    com_value,
    /** 写真投稿者のユーザーID */
    photo_user_id,
    /** コメントID */
    com_id,
    /** コメントユーザー */
    com_user_id,
    /** (タップした)リストナンバー */
    list_number,
    /** ニュースID */
    news_id,
    /** ペーパーID */
    paper_id,
    /** 公開、非公開 */
    open_flg,
    /** ガイドのタイプ */
    type,
    /** 検索キーワード */
    search_id,
    /** rec_user_hit/rec_hashtag_hit/rec_place_hit*/
    hit,
    /** twitterID */
    twitter_id,
    /** facebookID */
    facebook_id,
    /** 電話番号 */
    tel_number,
    /** フィルター（カメラ）タイプ */
    filter_type,
    /** 立ち寄り前 */
    before_place,
    /** 立ち寄り後 */
    after_place,
    /** アプリ内通知ID */
    alert_action,
    /** username更新フラグ */
    done_flg,
    /** プロフィール文章更新フラグ */
    prof_text,
    /** プロフィール画像更新フラグ */
    prof_img,
    /** origin/library/album */
    root,
    /** on/off */
    tuto_ok_root,
    /** 0: menu/ 1: register */
    name_type,
    /** フォロー推薦のID */
    tuto_follow_id,
    /** フォロー解除するID */
    tuto_unfollow_id,
    /** 0: native/ 1: network */
    type_flg,
    /** フォロー成功数 */
    follow_count,
    /** フォロー解除成功数 */
    unfollow_count,
    /** true/false/null/maybe */
    flg,
    /** cameranのID */
    cameran_id,
    /** sns種類 */
    sns_type,
    /** プッシュ通知タップ種類 */
    tap_type,
    /** pushID */
    push_id,
    /** follow/follwer */
    friend_type,
    /** process/end/skip/onboard */
    content,
    /** on/off */
    open,
    /** フィルター種類数 */
    count,
    /** カメラ起動元 */
    start_type,
    /** ON/OFF */
    sns_flg,
    /** フォロワー/友達人数 */
    follower_count,
    /** フェイスブックの友達人数 */
    facebook_count,
    /** ツイッターのフォロー人数 */
    twitter_count,
    /** 電話帳の人数 */
    tel_count,
    /** DB保存の写真のいいね総数 */
    like_count,
    /** カメランのSNS状態 */
    cameran_flg,
    /** フェイスブックのSNS状態 */
    facebook_flg,
    /** ツイッターのSNS状態 */
    twitter_flg,
    /** ミクシーのSNS状態 */
    mixi_flg,
    /** 投稿数 */
    post_count,
    /** 一番最初の投稿いいね数 */
    post_first_like_count,
    /** 写真集数 */
    photo_count,
    /** 前回の起動時間 */
    last_time_home,
    /** 登録フラグ */
    old_user,
    /** フレンド数フラグ */
    friend_count,
    /** mayfriend **/
    maybe_count,
    /** バナーのユーザーID */
    banner_user_id,
    /** バナーのURL */
    banner_url,
    
    /** 招待した人数 */
    tel_invite_count,
    
    /** celeb paper id */
    news_paper_celeb_id,
    /** user_flg */
    celeb_paper_get_flg,
    /** tap id */
    tap_celeb_paper_id,
    /** save id */
    save_celeb_paper_id,
    
    /** フォロ・アンフォローのフラグ */
    refresh_reason,
    /** SNSスキップA/Bテスト用 */
    ab_sns_skip_root,
    /** SNSスキップボタン */
    sns_skip_btn_type,
    /** フィルターデータ数 */
    sds2_total_type,
    /** スワイプ枚数 */
    sds2_filter_count,
    /** フィルター並び順 */
    sds2_filter_order,
    /** フィルター保存ボタン */
    sds2_save_btn, 
    
    /**＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
     ＊＊＊＊＊＊＊＊＊＊＊＊＊　≪　以下newsニュースリスト情報　≫　＊＊＊＊＊＊＊＊＊＊＊＊＊＊
     ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    */
    
    /** タップ者 */
    news_f1_follow_user_id,
    /** 投稿者 */
    news_f1_user_id,
    /** タップ観点 */
    news_f1_tap_point,
    /** タップ者（フォロー内いいね） */
    news_f2_follow_like_user,
    /** 写真投稿者（フォロー内いいね） */
    news_f2_like_user,
    /** 写真ID（フォロー内いいね） */
    news_f2_photo_id,
    /** タップ観点（フォロー内いいね） */
    news_f2_tap_point,
    /** タップ者（フォローmoreいいね） */
    news_f2_more_follow_like_user,
    /** 写真件数（フォローmoreいいね） */
    news_f2_photo_count,
    /** 写真ID（フォローmoreいいね） */
    news_f2_more_photo_id,
    /** タップ観点（フォローmoreいいね） */
    news_f2_more_tap_point,
    /** タップ者（フォロー外１人いいね） */
    news_f2_person_follow_like_user,
    /** いいね件数（フォロー外１人いいね） */
    news_f2_person_like_count,
    /** 写真投稿者（フォロー外１人いいね） */
    news_f2_person_like_user,
    /** 写真ID（フォロー外１人いいね） */
    news_f2_person_photo_id,
    /** タップ観点（フォロー外１人いいね） */
    news_f2_person_tap_point,
    /** タップ種類（コメント ） */
    news_f3_tap_type,
    /** タップ者（フォロー内コメント） */
    news_f3_follow_comment_user,
    /** 写真投稿者（フォロー内コメント） */
    news_f3_comment_user,
    /** 写真ID（フォロー内コメント） */
    news_f3_photo_id,
    /** タップ種類（フォロー外コメント） */
    news_f3_person_tap_type,
    /** タップ者（フォロー外コメント） */
    news_f3_person_comment_user,
    /** 写真ID（フォロー外コメント） */
    news_f3_person_photo_id,
    /** コメント数（フォロー外コメント） */
    news_f3_person_comment_count,
    /** タップ種類（コメントいいね） */
    news_f4_tap_type,
    /** タップ者（フォロー内コメントいいね） */
    news_f4_follow_comment_like_user,
    /** コメント投稿者（フォロー内コメントいいね） */
    news_f4_comment_like_user,
    /** 写真ID（フォロー内コメントいいね） */
    news_f4_photo_id,
    /** コメントID（フォロー内コメントいいね） */
    news_f4_comment_id,
    /** タップ種類（フォロー外コメントいいね） */
    news_f4_person_tap_type,
    /** タップ者（フォロー外コメントいいね） */
    news_f4_person_follow_comment_like_user,
    /** コメント投稿者（フォロー外コメントいいね） */
    news_f4_person_comment_like_user,
    /** 写真ID（フォロー外コメントいいね） */
    news_f4_person_photo_id,
    /** いいね件数（フォロー外コメントいいね） */
    news_f4_person_comment_count,
    /** コメントID（フォロー外コメントいいね） */
    news_f4_person_comment_id,
    /** タップ種類（オリジナルユーザー検索） */
    news_o4_tap_type,
    /** タップ種類（ガイドユーザー検索） */
    news_o5_tap_type,
    /** タップ種類（FB友達） */
    news_o6_tap_type,
    /** タップ種類（TEL友達） */
    news_o7_tap_type,
    /** オリジナルユーザー検索ユーザーID */
    news_o4_user_id,
    /** ガイドユーザー検索ユーザーID */
    news_o5_user_id,
    /** FB友達ユーザーID */
    news_o6_user_id,
    /** TW友達ユーザーID */
    news_o6_tw_user_id,
    /** TEL友達ユーザーID */
    news_o7_user_id,
    /** TEL友達人数 */
    news_o7_tel_user_id,
    /** タップ種類（リレーションコメント） */
    news_o8_tap_type,
    /** タップ者（リレーションコメント） */
    news_o8_comment_user,
    /** 写真ID（リレーションコメント） */
    news_o8_photo_id,
    /** タップ種類（リレーションコメント１人） */
    news_o8_person_tap_type,
    /** タップ者（リレーションコメント１人） */
    news_o8_person_comment_user,
    /** 写真ID（リレーションコメント１人） */
    news_o8_person_photo_id,
    /** コメント数（リレーションコメント１人） */
    news_o8_person_comment_count,
    /** タップ種類（キーワードコメントいいね） */
    news_o9_tap_type,
    /** タップ者（キーワードコメントいいね） */
    news_o9_comment_like_user,
    /** 写真ID（キーワードコメントいいね） */
    news_o9_photo_id,
    /** コメントID（キーワードコメントいいね） */
    news_o9_comment_id,
    /** タップ種類（キーワードコメントいいね１人） */
    news_o9_person_tap_type,
    /** タップ者（キーワードコメントいいね１人） */
    news_o9_person_comment_like_user,
    /** 写真ID（キーワードコメントいいね１人） */
    news_o9_person_photo_id,
    /** いいね数（キーワードコメントいいね１人） */
    news_o9_person_comment_count,
    /** コメントID（キーワードコメントいいね１人） */
    news_o9_person_comment_id,
    /** タップ種類（共通） */
    news_tap_type,
    /** リプライユーザーID */
    news_reply_user_id,
    /** リプライユーザーの写真ID */
    news_reply_photo_id,
    /** リプライユーザーのコメントID */
    news_reply_com_id,

    /** FB流入の人数 */
    fb_action_type,
    /** TWフォロワー流入の人数 */
    tw_action_type,
    /** ミクシーフレンド流入の人数 */
    mi_action_type,
    
    /**Sds3のスワイプタイプ：1からのみ*/
    sds3_root_type,
    /**Sds3のスワイプ枚数*/
    sds3_root_count,
    /**Sds3の流入元：Myphoto/Timeline*/
    sds_post_root,
    /**Sds3の投稿枚数*/
    sds_post_count,
    /**Sds3の呼び出しフィルター名*/
    sds_post_name,
    /**Sds3の投稿ボタン位置*/
    sds_post_btn_place,
    /**Sds3保存枚数*/
    photo_save_count,
    
    
    /** ブロックをしたターゲットのID */
    block_user_id,
    /** ブロックされたターゲットのID */
    block_owner_user_id,
    /** 返信ターゲットのユーザーID */
    reply_user_id,
    /** 返信数 */
    reply_count,
    
    
    /** カメラ起動時新規ユーザーかどうかフラグ */
    cam_new_user,
    

    sns_regist_skip_root,
    /** sns_id */
    sns_id,
    contents_id,
    postCount,
    followCount,
    followerCount,
    likeCount,
    snsFlg,
    otheSnsFlg,
    /** ユーザータイプ（偶数：SNS A、奇数：SNS B, 20番台：Bカメランのみ）*/
    user_type,
    
    /** フォロー状態から、アンフォロー状態へ変更する対象 */
    unfollow_id,
    
    comp_flg,
    
    eval_root,
    test_key,
    news_list_number,
    news_value,
    user_source,
    user_source_url,
    target_id,
    target_segment,
    grid_source,
    fan_type,
    fan_user,
    stayed_time,
    app_name,
    filter_name,
    on_view,
    from_view,
    rwd_num,
    productId,
    name,
    getPoint,
    requirePoint,
    point,
    subscribeStatus,
    purchaseStatus,
    CelebrityID,
    URL,
    productIdentifier,
    price,
    app,
    isHaving,
    hashtag;
}
