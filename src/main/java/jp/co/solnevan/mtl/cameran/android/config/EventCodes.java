/*
 * Turns numeric event codes into EventCodeDto records and builds small parameter maps for log
 * entries. forCode is the lookup: it switches on the int code and returns a new EventCodeDto built
 * from that code, a fixed name string and two boolean flags. Any code without a case is rejected
 * with an IllegalArgumentException. The static helpers of, ofUserId and ofType each wrap a single
 * LogParam key and string value in a fresh LinkedHashMap. Nothing here holds state between calls,
 * so the methods can be called in any order.
 */
package jp.co.solnevan.mtl.cameran.android.config;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.dto.EventCodeDto;

/**
 * A holder for static methods only; it declares no fields and no constructor, so the only way to
 * use it is through the static calls below.
 */
public class EventCodes {
    /**
     * Gets its result purely from the switch: for a known code it builds a new EventCodeDto whose
     * first argument is the same code passed in, so forCode(3422) returns a dto with code 3422,
     * name "oth_etc_filter_on", third argument true and fourth false. Every call allocates a new
     * dto, so two calls with the same code give equal contents but distinct objects. Any entry
     * whose fourth argument is true also has a true third argument, and every such name ends in
     * "start" or "_show".
     */
    public static EventCodeDto forCode(int code) {
        // Declared final without a value because the compiler then checks that each case assigns
        // it exactly once; a case that forgot to assign it, or assigned it twice, would not
        // compile, and the default branch throws, so dto is always set before the return below.
        final EventCodeDto dto;
        // Java requires all case labels to be distinct constants, so adding an entry whose number
        // is already used fails at compile time. The labels are kept in ascending order; the
        // language does not need that, but it makes gaps and inserted odd codes easy to find when
        // adding a new one.
        switch (code) {
            // Codes 100 and 101 are the two lowest in the table; 100 carries a true third argument
            // and 101 a false one, and both have a false fourth argument.
            case 100: {
                dto = new EventCodeDto(code, "download_tracking", true, false);
                break;
            }
            case 101: {
                dto = new EventCodeDto(code, "app_tracking", false, false);
                break;
            }
            // Codes 200 through 205 are a run of six consecutive numbers, each ending in "_start"
            // and each built with both boolean arguments true, unlike the steps of ten used by
            // most blocks that follow.
            case 200: {
                dto = new EventCodeDto(code, "oth_mika_paper_start", true, true);
                break;
            }
            case 201: {
                dto = new EventCodeDto(code, "oth_off_news_start", true, true);
                break;
            }
            case 202: {
                dto = new EventCodeDto(code, "user_prof_start", true, true);
                break;
            }
            case 203: {
                dto = new EventCodeDto(code, "cam_s2_start", true, true);
                break;
            }
            case 204: {
                dto = new EventCodeDto(code, "oth_start", true, true);
                break;
            }
            case 205: {
                dto = new EventCodeDto(code, "welcom_start", true, true);
                break;
            }
            // 1380 and 1400 form a small "tuto_" group with 1390 left unassigned, so forCode(1390)
            // falls through to the default and throws.
            case 1380: {
                dto = new EventCodeDto(code, "tuto_celeb_alt", true, false);
                break;
            }
            case 1400: {
                dto = new EventCodeDto(code, "tuto_follow_btn", true, false);
                break;
            }
            // In the run 1460 to 1620 the names ending in "_sta" (1480, 1490, 1510, 1520, 1540,
            // 1610, 1620) get a false third argument and every other name gets true, so a new
            // "_sta" entry here would follow the same split.
            case 1460: {
                dto = new EventCodeDto(code, "time_t_menu_btn", true, false);
                break;
            }
            case 1470: {
                dto = new EventCodeDto(code, "time_t_menu_tw_btn", true, false);
                break;
            }
            case 1480: {
                dto = new EventCodeDto(code, "time_t_menu_tw_done_sta", false, false);
                break;
            }
            case 1490: {
                dto = new EventCodeDto(code, "time_t_menu_tw_fail_sta", false, false);
                break;
            }
            // 1500 to 1520 carry a "share_menu_fa_" prefix yet sit inside the "time_t_" numbering;
            // the codes are ordered by number alone, not grouped by name prefix, so a prefix can
            // appear inside another prefix's range.
            case 1500: {
                dto = new EventCodeDto(code, "share_menu_fa_btn", true, false);
                break;
            }
            case 1510: {
                dto = new EventCodeDto(code, "share_menu_fa_done_sta", false, false);
                break;
            }
            case 1520: {
                dto = new EventCodeDto(code, "share_menu_fa_fail_sta", false, false);
                break;
            }
            case 1530: {
                dto = new EventCodeDto(code, "time_t_menu_report_btn", true, false);
                break;
            }
            case 1540: {
                dto = new EventCodeDto(code, "time_t_menu_report_done_sta", false, false);
                break;
            }
            case 1550: {
                dto = new EventCodeDto(code, "time_t_menu_cancel_btn", true, false);
                break;
            }
            case 1560: {
                dto = new EventCodeDto(code, "time_t_like_btn", true, false);
                break;
            }
            case 1570: {
                dto = new EventCodeDto(code, "time_t_like_view_btn", true, false);
                break;
            }
            case 1580: {
                dto = new EventCodeDto(code, "time_t_com_btn", true, false);
                break;
            }
            case 1590: {
                dto = new EventCodeDto(code, "time_t_com_view", true, false);
                break;
            }
            case 1600: {
                dto = new EventCodeDto(code, "time_t_prof_btn", true, false);
                break;
            }
            case 1610: {
                dto = new EventCodeDto(code, "time_t_top_load_sta", false, false);
                break;
            }
            case 1620: {
                dto = new EventCodeDto(code, "time_t_under_load_sta", false, false);
                break;
            }
            // 1810 is the only code between 1620 and 1910; everything from 1630 to 1800 and from
            // 1820 to 1900 is unassigned and reaches the default.
            case 1810: {
                dto = new EventCodeDto(code, "share_menu_mail_btn", true, false);
                break;
            }
            // Codes 1910 to 1950 share the "popu_c_" prefix, step by ten and all have a true third
            // argument.
            case 1910: {
                dto = new EventCodeDto(code, "popu_c_celeb_follow", true, false);
                break;
            }
            case 1920: {
                dto = new EventCodeDto(code, "popu_c_photo_count_btn", true, false);
                break;
            }
            case 1930: {
                dto = new EventCodeDto(code, "popu_c_follow_count_btn", true, false);
                break;
            }
            case 1940: {
                dto = new EventCodeDto(code, "popu_c_follower_count_btn", true, false);
                break;
            }
            case 1950: {
                dto = new EventCodeDto(code, "popu_c_prof_btn", true, false);
                break;
            }
            // 1990 and 2000 make up the "popu_p_" entries; here the name ending in "_load_sta" at
            // 2000 takes a true third argument, so the "_sta means false" pattern seen around 1460
            // to 1620 does not hold across the whole table.
            case 1990: {
                dto = new EventCodeDto(code, "popu_p_photo_click_btn", true, false);
                break;
            }
            case 2000: {
                dto = new EventCodeDto(code, "popu_p_top_load_sta", true, false);
                break;
            }
            // 2230 to 2250 are the "popu_n_" entries; both load entries, 2240 and 2250, have a
            // true third argument, matching 2000 rather than 1610 and 1620.
            case 2230: {
                dto = new EventCodeDto(code, "popu_n_photo_click_btn", true, false);
                break;
            }
            case 2240: {
                dto = new EventCodeDto(code, "popu_n_top_load_sta", true, false);
                break;
            }
            case 2250: {
                dto = new EventCodeDto(code, "popu_n_under_load_sta", true, false);
                break;
            }
            // The "news_o_" block from 2330 to 2520 mixes flags: 2330 to 2360 are true, 2370 to
            // 2390 are false, and the inserted codes after 2390 switch back to true.
            case 2330: {
                dto = new EventCodeDto(code, "news_o_1_btn", true, false);
                break;
            }
            case 2340: {
                dto = new EventCodeDto(code, "news_o_2_btn", true, false);
                break;
            }
            case 2350: {
                dto = new EventCodeDto(code, "news_o_3_btn", true, false);
                break;
            }
            case 2360: {
                dto = new EventCodeDto(code, "news_o_4_btn", true, false);
                break;
            }
            case 2370: {
                dto = new EventCodeDto(code, "news_o_5_btn", false, false);
                break;
            }
            case 2380: {
                dto = new EventCodeDto(code, "news_o_6_btn", false, false);
                break;
            }
            case 2390: {
                dto = new EventCodeDto(code, "news_o_7_btn", false, false);
                break;
            }
            // Codes 2391 to 2394 are squeezed between 2390 and 2400 by adding one at a time, since
            // the step-of-ten slots there are taken; the suffix numbers in the names (8, then 9)
            // continue on from 2390's 7, and 2400 carries 10.
            case 2391: {
                dto = new EventCodeDto(code, "news_o_8_btn", true, false);
                break;
            }
            case 2392: {
                dto = new EventCodeDto(code, "news_o_8_person_btn", true, false);
                break;
            }
            case 2393: {
                dto = new EventCodeDto(code, "news_o_9_btn", true, false);
                break;
            }
            case 2394: {
                dto = new EventCodeDto(code, "news_o_9_person_btn", true, false);
                break;
            }
            case 2400: {
                dto = new EventCodeDto(code, "news_o_10_btn", true, false);
                break;
            }
            // 2500 jumps straight to suffix 18 in its name; codes 2410 to 2490 are unassigned and
            // would throw.
            case 2500: {
                dto = new EventCodeDto(code, "news_o_18_btn", true, false);
                break;
            }
            // 2510 and 2520 are a pair of load entries with opposite third arguments: false for
            // 2510 and true for 2520.
            case 2510: {
                dto = new EventCodeDto(code, "news_o_top_load_sta", false, false);
                break;
            }
            case 2520: {
                dto = new EventCodeDto(code, "news_o_under_load_sta", true, false);
                break;
            }
            // The "oth_" entries from 2560 to 2740 skip 2630 and 2650; the third argument is false
            // for 2600, 2610, 2620, 2640, 2670, 2680 and 2730 and true for the rest of this run.
            case 2560: {
                dto = new EventCodeDto(code, "oth_fri_btn", true, false);
                break;
            }
            case 2570: {
                dto = new EventCodeDto(code, "oth_etc_btn", true, false);
                break;
            }
            case 2580: {
                dto = new EventCodeDto(code, "oth_prof_btn", true, false);
                break;
            }
            case 2590: {
                dto = new EventCodeDto(code, "oth_off_news_btn", true, false);
                break;
            }
            case 2600: {
                dto = new EventCodeDto(code, "oth_collage_btn", false, false);
                break;
            }
            case 2610: {
                dto = new EventCodeDto(code, "oth_album_btn", false, false);
                break;
            }
            case 2620: {
                dto = new EventCodeDto(code, "oth_off_fab_btn", false, false);
                break;
            }
            case 2640: {
                dto = new EventCodeDto(code, "oth_off_tw_btn", false, false);
                break;
            }
            case 2660: {
                dto = new EventCodeDto(code, "oth_eval_app_btn", true, false);
                break;
            }
            case 2670: {
                dto = new EventCodeDto(code, "oth_insta_shift_btn", false, false);
                break;
            }
            case 2680: {
                dto = new EventCodeDto(code, "oth_pc_shift_btn", false, false);
                break;
            }
            case 2690: {
                dto = new EventCodeDto(code, "oth_mika_paper_btn", true, false);
                break;
            }
            case 2700: {
                dto = new EventCodeDto(code, "oth_off_news_back_btn", true, false);
                break;
            }
            case 2710: {
                dto = new EventCodeDto(code, "oth_off_news_open_btn", true, false);
                break;
            }
            case 2720: {
                dto = new EventCodeDto(code, "oth_mika_paper_back_btn", true, false);
                break;
            }
            case 2730: {
                dto = new EventCodeDto(code, "oth_mika_paper_choice_btn", false, false);
                break;
            }
            case 2740: {
                dto = new EventCodeDto(code, "oth_mika_paper_choice_save_btn", true, false);
                break;
            }
            // From 2770 the "oth_fri_" entries begin; among the status entries the "_fin_sta"
            // names (2810, 2830, 2850) take a true third argument and the "_fail_sta" names (2820,
            // 2840) take false, and there is no tel fail entry at 2860.
            case 2770: {
                dto = new EventCodeDto(code, "oth_fri_back_btn", true, false);
                break;
            }
            case 2780: {
                dto = new EventCodeDto(code, "oth_fri_fa_btn", true, false);
                break;
            }
            case 2790: {
                dto = new EventCodeDto(code, "oth_fri_tw_btn", true, false);
                break;
            }
            case 2800: {
                dto = new EventCodeDto(code, "oth_fri_tel_btn", true, false);
                break;
            }
            case 2810: {
                dto = new EventCodeDto(code, "oth_fri_fa_fin_sta", true, false);
                break;
            }
            case 2820: {
                dto = new EventCodeDto(code, "oth_fri_fa_fail_sta", false, false);
                break;
            }
            case 2830: {
                dto = new EventCodeDto(code, "oth_fri_tw_fin_sta", true, false);
                break;
            }
            case 2840: {
                dto = new EventCodeDto(code, "oth_fri_tw_fail_sta", false, false);
                break;
            }
            case 2850: {
                dto = new EventCodeDto(code, "oth_fri_tel_fin_sta", true, false);
                break;
            }
            // 2890 to 2940 cover the QR and ID entries, all with a true third argument.
            case 2890: {
                dto = new EventCodeDto(code, "oth_fri_qr_find_btn", true, false);
                break;
            }
            case 2900: {
                dto = new EventCodeDto(code, "oth_fri_qr_search_btn", true, false);
                break;
            }
            case 2910: {
                dto = new EventCodeDto(code, "oth_fri_qr_back_btn", true, false);
                break;
            }
            case 2920: {
                dto = new EventCodeDto(code, "oth_fri_id_find_btn", true, false);
                break;
            }
            case 2930: {
                dto = new EventCodeDto(code, "oth_fri_id_send_btn", true, false);
                break;
            }
            case 2940: {
                dto = new EventCodeDto(code, "oth_fri_id_follow_btn", true, false);
                break;
            }
            // 2950 to 3060 repeat one four-step layout for three prefixes: tw at 2950 to 2980, fa
            // at 2990 to 3020 and tel at 3030 to 3060, each running inv, fol, unfol, back. Only
            // the third step of each, 2970, 3010 and 3050, has a false third argument.
            case 2950: {
                dto = new EventCodeDto(code, "oth_fri_tw_find_inv_btn", true, false);
                break;
            }
            case 2960: {
                dto = new EventCodeDto(code, "oth_fri_tw_find_fol_btn", true, false);
                break;
            }
            case 2970: {
                dto = new EventCodeDto(code, "oth_fri_tw_find_unfol_btn", false, false);
                break;
            }
            case 2980: {
                dto = new EventCodeDto(code, "oth_fri_tw_find_back_btn", true, false);
                break;
            }
            case 2990: {
                dto = new EventCodeDto(code, "oth_fri_fa_find_inv_btn", true, false);
                break;
            }
            case 3000: {
                dto = new EventCodeDto(code, "oth_fri_fa_find_fol_btn", true, false);
                break;
            }
            case 3010: {
                dto = new EventCodeDto(code, "oth_fri_fa_find_unfol_btn", false, false);
                break;
            }
            case 3020: {
                dto = new EventCodeDto(code, "oth_fri_fa_find_back_btn", true, false);
                break;
            }
            case 3030: {
                dto = new EventCodeDto(code, "oth_fri_tel_find_inv_btn", true, false);
                break;
            }
            case 3040: {
                dto = new EventCodeDto(code, "oth_fri_tel_find_fol_btn", true, false);
                break;
            }
            case 3050: {
                dto = new EventCodeDto(code, "oth_fri_tel_find_unfol_btn", false, false);
                break;
            }
            case 3060: {
                dto = new EventCodeDto(code, "oth_fri_tel_find_back_btn", true, false);
                break;
            }
            // "oth_my_" entries start at 3080 after 3070 is skipped; 3080 to 3160 all have a true
            // third argument, and 3170 to 3200 are unassigned before the run resumes at 3210.
            case 3080: {
                dto = new EventCodeDto(code, "oth_my_back_btn", true, false);
                break;
            }
            case 3090: {
                dto = new EventCodeDto(code, "oth_my_photo_view_btn", true, false);
                break;
            }
            case 3100: {
                dto = new EventCodeDto(code, "oth_my_follower_view_btn", true, false);
                break;
            }
            case 3110: {
                dto = new EventCodeDto(code, "oth_my_follow_view_btn", true, false);
                break;
            }
            case 3120: {
                dto = new EventCodeDto(code, "oth_my_like_photo_btn", true, false);
                break;
            }
            case 3130: {
                dto = new EventCodeDto(code, "oth_my_prof_edit_btn", true, false);
                break;
            }
            case 3140: {
                dto = new EventCodeDto(code, "oth_my_prof_edit_back_btn", true, false);
                break;
            }
            case 3150: {
                dto = new EventCodeDto(code, "oth_my_prof_edit_done_btn", true, false);
                break;
            }
            case 3160: {
                dto = new EventCodeDto(code, "oth_my_photo_up_btn", true, false);
                break;
            }
            case 3210: {
                dto = new EventCodeDto(code, "oth_my_like_view_btn", true, false);
                break;
            }
            case 3220: {
                dto = new EventCodeDto(code, "oth_my_like_btn", true, false);
                break;
            }
            case 3230: {
                dto = new EventCodeDto(code, "oth_my_com_btn", true, false);
                break;
            }
            case 3240: {
                dto = new EventCodeDto(code, "oth_my_menu_btn", true, false);
                break;
            }
            case 3250: {
                dto = new EventCodeDto(code, "oth_my_menu_tw_btn", true, false);
                break;
            }
            // From 3260 through 3330 every "oth_my_menu_" entry has a false third argument, while
            // the entries just above, 3240 and 3250, are true.
            case 3260: {
                dto = new EventCodeDto(code, "oth_my_menu_tw_done_sta", false, false);
                break;
            }
            case 3270: {
                dto = new EventCodeDto(code, "oth_my_menu_tw_fail_sta", false, false);
                break;
            }
            case 3280: {
                dto = new EventCodeDto(code, "oth_my_menu_fa_btn", false, false);
                break;
            }
            case 3290: {
                dto = new EventCodeDto(code, "oth_my_menu_fa_done_sta", false, false);
                break;
            }
            case 3300: {
                dto = new EventCodeDto(code, "oht_my_menu_fa_fail_sta", false, false);
                break;
            }
            case 3310: {
                dto = new EventCodeDto(code, "oth_my_menu_report_btn", false, false);
                break;
            }
            case 3320: {
                dto = new EventCodeDto(code, "oth_my_menu_report_done_sta", false, false);
                break;
            }
            case 3330: {
                dto = new EventCodeDto(code, "oth_my_menu_cancel_btn", false, false);
                break;
            }
            // 3350 to 3390 have a true third argument and 3400 has false, the only false one in
            // this "oth_user_" group.
            case 3350: {
                dto = new EventCodeDto(code, "oth_user_follow_btn", true, false);
                break;
            }
            case 3360: {
                dto = new EventCodeDto(code, "oth_user_unfollow_btn", true, false);
                break;
            }
            case 3370: {
                dto = new EventCodeDto(code, "oth_user_photo_view_btn", true, false);
                break;
            }
            case 3380: {
                dto = new EventCodeDto(code, "oth_user_follower_view_btn", true, false);
                break;
            }
            case 3390: {
                dto = new EventCodeDto(code, "oth_user_follow_view_btn", true, false);
                break;
            }
            case 3400: {
                dto = new EventCodeDto(code, "oth_user_banner_btn", false, false);
                break;
            }
            // 3421 to 3424 are inserted one apart after 3420, leaving 3425 to 3460 unassigned, and
            // all five entries from 3420 have a true third argument.
            case 3420: {
                dto = new EventCodeDto(code, "oth_etc_back_btn", true, false);
                break;
            }
            case 3421: {
                dto = new EventCodeDto(code, "oth_etc_filter_btn", true, false);
                break;
            }
            case 3422: {
                dto = new EventCodeDto(code, "oth_etc_filter_on", true, false);
                break;
            }
            case 3423: {
                dto = new EventCodeDto(code, "oth_etc_filter_off", true, false);
                break;
            }
            case 3424: {
                dto = new EventCodeDto(code, "oth_etc_filter_move", true, false);
                break;
            }
            // 3470 to 3510 form a run in which every entry has a false third argument.
            case 3470: {
                dto = new EventCodeDto(code, "oth_set_notice_btn", false, false);
                break;
            }
            case 3480: {
                dto = new EventCodeDto(code, "oth_set_notice_like_btn", false, false);
                break;
            }
            case 3490: {
                dto = new EventCodeDto(code, "oth_set_notice_com_btn", false, false);
                break;
            }
            case 3500: {
                dto = new EventCodeDto(code, "oth_set_notice_follow_btn", false, false);
                break;
            }
            case 3510: {
                dto = new EventCodeDto(code, "oth_etc_notice_back_btn", false, false);
                break;
            }
            // 3520 to 3550 are all true in the third argument, even though 3530 uses an "oth_set_"
            // prefix among "oth_etc_" neighbours; the order follows the number only.
            case 3520: {
                dto = new EventCodeDto(code, "oth_etc_id_btn", true, false);
                break;
            }
            case 3530: {
                dto = new EventCodeDto(code, "oth_set_id_friend_btn", true, false);
                break;
            }
            case 3540: {
                dto = new EventCodeDto(code, "oth_etc_id_back_btn", true, false);
                break;
            }
            case 3550: {
                dto = new EventCodeDto(code, "oth_etc_id_done_btn", true, false);
                break;
            }
            // The run 3560 to 3610 skips 3600, and all five entries have a false third argument.
            case 3560: {
                dto = new EventCodeDto(code, "oth_etc_su_btn", false, false);
                break;
            }
            case 3570: {
                dto = new EventCodeDto(code, "oth_etc_su_app_btn", false, false);
                break;
            }
            case 3580: {
                dto = new EventCodeDto(code, "oth_etc_su_terms_btn", false, false);
                break;
            }
            case 3590: {
                dto = new EventCodeDto(code, "oth_etc_su_mail_btn", false, false);
                break;
            }
            case 3610: {
                dto = new EventCodeDto(code, "oth_etc_su_back_btn", false, false);
                break;
            }
            // 3620 is false and 3630 true; after 3630 the numbers jump to 3720, so 3640 to 3710
            // are unassigned.
            case 3620: {
                dto = new EventCodeDto(code, "oth_cam_back_btn", false, false);
                break;
            }
            case 3630: {
                dto = new EventCodeDto(code, "oth_cam_etc_notice_btn", true, false);
                break;
            }
            // 3720 to 3770 all have a false third argument, while 3780 and 3790 switch to true.
            case 3720: {
                dto = new EventCodeDto(code, "oth_cam_etc_su_btn", false, false);
                break;
            }
            case 3730: {
                dto = new EventCodeDto(code, "oth_cam_etc_su_app_btn", false, false);
                break;
            }
            case 3740: {
                dto = new EventCodeDto(code, "oth_cam_etc_su_terms_btn", false, false);
                break;
            }
            case 3750: {
                dto = new EventCodeDto(code, "oth_cam_etc_su_mail_btn", false, false);
                break;
            }
            case 3760: {
                dto = new EventCodeDto(code, "oth_cam_etc_su_mail_done_btn", false, false);
                break;
            }
            case 3770: {
                dto = new EventCodeDto(code, "oth_cam_etc_su_back_btn", false, false);
                break;
            }
            case 3780: {
                dto = new EventCodeDto(code, "oth_cam_etc_faq_btn", true, false);
                break;
            }
            case 3790: {
                dto = new EventCodeDto(code, "oth_cam_etc_faqcon_btn", true, false);
                break;
            }
            // In the "cam_s_" run, 3810 to 3890 all have a false third argument and 3900 to 3930
            // all have true, so the boundary sits between 3890 and 3900.
            case 3810: {
                dto = new EventCodeDto(code, "cam_s_c_btn", false, false);
                break;
            }
            case 3820: {
                dto = new EventCodeDto(code, "cam_s_c_alert", false, false);
                break;
            }
            case 3830: {
                dto = new EventCodeDto(code, "cam_s_fab_btn", false, false);
                break;
            }
            case 3840: {
                dto = new EventCodeDto(code, "cam_s_tw_btn", false, false);
                break;
            }
            case 3850: {
                dto = new EventCodeDto(code, "cam_s_mixi_btn", false, false);
                break;
            }
            case 3860: {
                dto = new EventCodeDto(code, "cam_s_weibo_btn", false, false);
                break;
            }
            case 3870: {
                dto = new EventCodeDto(code, "cam_s_renren_btn", false, false);
                break;
            }
            case 3880: {
                dto = new EventCodeDto(code, "cam_s_post_btn", false, false);
                break;
            }
            case 3890: {
                dto = new EventCodeDto(code, "cam_s_post_oth_btn", false, false);
                break;
            }
            case 3900: {
                dto = new EventCodeDto(code, "cam_s_post_insta_btn", true, false);
                break;
            }
            case 3910: {
                dto = new EventCodeDto(code, "cam_s_post_mail_btn", true, false);
                break;
            }
            case 3920: {
                dto = new EventCodeDto(code, "cam_s_post_line_btn", true, false);
                break;
            }
            case 3930: {
                dto = new EventCodeDto(code, "cam_s_post_cancel_btn", true, false);
                break;
            }
            // 3950 and 3951 are adjacent codes, both true, and 3960 is false; 3940 is unassigned.
            case 3950: {
                dto = new EventCodeDto(code, "cam_e_tuto_edit_alt", true, false);
                break;
            }
            case 3951: {
                dto = new EventCodeDto(code, "cam_e_tuto_mosaic_alt", true, false);
                break;
            }
            case 3960: {
                dto = new EventCodeDto(code, "cam_s_tuto_done_alt", false, false);
                break;
            }
            case 3970: {
                dto = new EventCodeDto(code, "cam_s_back_btn", true, false);
                break;
            }
            // The "cam_t_" run from 4000 to 4150 skips 4010 and 4020, and every entry in it has a
            // true third argument.
            case 4000: {
                dto = new EventCodeDto(code, "cam_t_take_btn", true, false);
                break;
            }
            case 4030: {
                dto = new EventCodeDto(code, "cam_t_roll_btn", true, false);
                break;
            }
            case 4040: {
                dto = new EventCodeDto(code, "cam_t_roll_cancel_btn", true, false);
                break;
            }
            case 4050: {
                dto = new EventCodeDto(code, "cam_t_roll_choice_btn", true, false);
                break;
            }
            case 4060: {
                dto = new EventCodeDto(code, "cam_t_in_out_btn", true, false);
                break;
            }
            case 4070: {
                dto = new EventCodeDto(code, "cam_t_flash_btn", true, false);
                break;
            }
            case 4080: {
                dto = new EventCodeDto(code, "cam_t_flash_on_btn", true, false);
                break;
            }
            case 4090: {
                dto = new EventCodeDto(code, "cam_t_timer_btn", true, false);
                break;
            }
            case 4100: {
                dto = new EventCodeDto(code, "cam_t_timer_on_btn", true, false);
                break;
            }
            case 4110: {
                dto = new EventCodeDto(code, "cam_t_menu_btn", true, false);
                break;
            }
            case 4120: {
                dto = new EventCodeDto(code, "cam_t_original_photo_btn", true, false);
                break;
            }
            case 4130: {
                dto = new EventCodeDto(code, "cam_t_silent_btn", true, false);
                break;
            }
            case 4140: {
                dto = new EventCodeDto(code, "cam_t_shake_btn", true, false);
                break;
            }
            case 4150: {
                dto = new EventCodeDto(code, "cam_t_grid_btn", true, false);
                break;
            }
            // Every "cam_e_" entry from 4180 to 4420 has a true third argument; 4210, 4250, 4280
            // and 4340 are skipped, and 4371 is inserted one after 4370.
            case 4180: {
                dto = new EventCodeDto(code, "cam_e_back_btn", true, false);
                break;
            }
            case 4190: {
                dto = new EventCodeDto(code, "cam_e_filter_choice_btn", true, false);
                break;
            }
            case 4200: {
                dto = new EventCodeDto(code, "cam_e_no_filter_choice_btn", true, false);
                break;
            }
            case 4220: {
                dto = new EventCodeDto(code, "cam_e_rotation_btn", true, false);
                break;
            }
            case 4230: {
                dto = new EventCodeDto(code, "cam_e_save_btn", true, false);
                break;
            }
            case 4240: {
                dto = new EventCodeDto(code, "cam_e_save_sta", true, false);
                break;
            }
            case 4260: {
                dto = new EventCodeDto(code, "cam_e_rgb_btn", true, false);
                break;
            }
            case 4270: {
                dto = new EventCodeDto(code, "cam_e_rgb_off_btn", true, false);
                break;
            }
            case 4290: {
                dto = new EventCodeDto(code, "cam_e_rgb_red_btn", true, false);
                break;
            }
            case 4300: {
                dto = new EventCodeDto(code, "cam_e_rgb_green_btn", true, false);
                break;
            }
            case 4310: {
                dto = new EventCodeDto(code, "cam_e_rgb_blue_btn", true, false);
                break;
            }
            case 4320: {
                dto = new EventCodeDto(code, "cam_e_hsv_btn", true, false);
                break;
            }
            case 4330: {
                dto = new EventCodeDto(code, "cam_e_hsv_off_btn", true, false);
                break;
            }
            case 4350: {
                dto = new EventCodeDto(code, "cam_e_hsv_bright_btn", true, false);
                break;
            }
            case 4360: {
                dto = new EventCodeDto(code, "cam_e_hsv_chroma_btn", true, false);
                break;
            }
            case 4370: {
                dto = new EventCodeDto(code, "cam_e_hsv_contrast_btn", true, false);
                break;
            }
            case 4371: {
                dto = new EventCodeDto(code, "cam_e_hsv_skin_btn", true, false);
                break;
            }
            case 4380: {
                dto = new EventCodeDto(code, "cam_e_gradation_btn", true, false);
                break;
            }
            case 4390: {
                dto = new EventCodeDto(code, "cam_e_gradation_type_btn", true, false);
                break;
            }
            case 4400: {
                dto = new EventCodeDto(code, "cam_e_gradation_detail_btn", true, false);
                break;
            }
            case 4410: {
                dto = new EventCodeDto(code, "cam_e_frame_btn", true, false);
                break;
            }
            case 4420: {
                dto = new EventCodeDto(code, "cam_e_frame_type_btn", true, false);
                break;
            }
            // 4480 to 4500 start the "alert_" names, each with a true third argument.
            case 4480: {
                dto = new EventCodeDto(code, "alert_valuation_alt", true, false);
                break;
            }
            case 4490: {
                dto = new EventCodeDto(code, "alert_valuation_btn", true, false);
                break;
            }
            case 4500: {
                dto = new EventCodeDto(code, "alert_share_wallpaper_alt", true, false);
                break;
            }
            // The "reward_" codes run 4510 to 4580 and then 4600, each true; 4590 has no case, so
            // forCode(4590) throws even though its neighbours exist.
            case 4510: {
                dto = new EventCodeDto(code, "reward_1_sta", true, false);
                break;
            }
            case 4520: {
                dto = new EventCodeDto(code, "reward_2_sta", true, false);
                break;
            }
            case 4530: {
                dto = new EventCodeDto(code, "reward_3_sta", true, false);
                break;
            }
            case 4540: {
                dto = new EventCodeDto(code, "reward_4_sta", true, false);
                break;
            }
            case 4550: {
                dto = new EventCodeDto(code, "reward_5_sta", true, false);
                break;
            }
            case 4560: {
                dto = new EventCodeDto(code, "reward_6_sta", true, false);
                break;
            }
            case 4570: {
                dto = new EventCodeDto(code, "reward_7_sta", true, false);
                break;
            }
            case 4580: {
                dto = new EventCodeDto(code, "reward_8_sta", true, false);
                break;
            }
            case 4600: {
                dto = new EventCodeDto(code, "reward_10_sta", true, false);
                break;
            }
            // Every "push" entry from 4610 through 4661 has a false third argument.
            case 4610: {
                dto = new EventCodeDto(code, "push", false, false);
                break;
            }
            case 4620: {
                dto = new EventCodeDto(code, "push_open_friend", false, false);
                break;
            }
            case 4630: {
                dto = new EventCodeDto(code, "push_open_follow", false, false);
                break;
            }
            case 4640: {
                dto = new EventCodeDto(code, "push_open_comment", false, false);
                break;
            }
            case 4650: {
                dto = new EventCodeDto(code, "push_open_like_photo", false, false);
                break;
            }
            // 4660 is built with the same name string as 4640, so a name alone does not tell the
            // two apart; only the code field of the returned dto does.
            case 4660: {
                dto = new EventCodeDto(code, "push_open_comment", false, false);
                break;
            }
            case 4661: {
                dto = new EventCodeDto(code, "push_open_popular", false, false);
                break;
            }
            // In the "com_" run from 4730 to 4810 the two entries whose names end in "_report",
            // 4780 and 4810, have a false third argument and the others true.
            case 4730: {
                dto = new EventCodeDto(code, "com__self_tap", true, false);
                break;
            }
            case 4740: {
                dto = new EventCodeDto(code, "com__self_delete", true, false);
                break;
            }
            case 4750: {
                dto = new EventCodeDto(code, "com__self_cancel", true, false);
                break;
            }
            case 4760: {
                dto = new EventCodeDto(code, "com_my_other_tap", true, false);
                break;
            }
            case 4770: {
                dto = new EventCodeDto(code, "com_my_other_cancel", true, false);
                break;
            }
            case 4780: {
                dto = new EventCodeDto(code, "com_my_other_report", false, false);
                break;
            }
            case 4790: {
                dto = new EventCodeDto(code, "com_other_tap", true, false);
                break;
            }
            case 4800: {
                dto = new EventCodeDto(code, "com_other_cancel", true, false);
                break;
            }
            case 4810: {
                dto = new EventCodeDto(code, "com_other_report", false, false);
                break;
            }
            // 4820 and 4840 have a false third argument and 4830 and 4850 to 4910 have true.
            case 4820: {
                dto = new EventCodeDto(code, "news_celeb_tap", false, false);
                break;
            }
            case 4830: {
                dto = new EventCodeDto(code, "oth_celeb_tap", true, false);
                break;
            }
            case 4840: {
                dto = new EventCodeDto(code, "celeb_wallpaper_tap", false, false);
                break;
            }
            case 4850: {
                dto = new EventCodeDto(code, "celeb_wallpaper_save_btn", true, false);
                break;
            }
            case 4860: {
                dto = new EventCodeDto(code, "news_follow_return_btn", true, false);
                break;
            }
            case 4870: {
                dto = new EventCodeDto(code, "news_tw_follow_btn", true, false);
                break;
            }
            case 4880: {
                dto = new EventCodeDto(code, "news_fb_follow_btn", true, false);
                break;
            }
            case 4890: {
                dto = new EventCodeDto(code, "news_tel_follow_btn", true, false);
                break;
            }
            case 4900: {
                dto = new EventCodeDto(code, "oth_fri_maybe_follow_btn", true, false);
                break;
            }
            case 4910: {
                dto = new EventCodeDto(code, "oth_fri_tel_search_invite_btn", true, false);
                break;
            }
            // Across the account, mail and pass entries from 5050 to 5240, 5210 is the only one
            // with a false third argument; 5101 is inserted one after 5100, and 5150 and 5230 are
            // skipped.
            case 5050: {
                dto = new EventCodeDto(code, "oth_etc_account_mail_add_btn", true, false);
                break;
            }
            case 5060: {
                dto = new EventCodeDto(code, "oth_etc_account_mail_mail_edit_btn", true, false);
                break;
            }
            case 5070: {
                dto = new EventCodeDto(code, "oth_etc_account_mail_pass_edit_btn", true, false);
                break;
            }
            case 5080: {
                dto = new EventCodeDto(code, "oth_etc_account_conf_sta", true, false);
                break;
            }
            case 5090: {
                dto = new EventCodeDto(code, "oth_etc_pass_forget_btn", true, false);
                break;
            }
            case 5100: {
                dto = new EventCodeDto(code, "oth_etc_pass_resend_btn", true, false);
                break;
            }
            case 5101: {
                dto = new EventCodeDto(code, "oth_etc_pass_resend_cameran_btn", true, false);
                break;
            }
            case 5110: {
                dto = new EventCodeDto(code, "oth_etc_pass_cancel_btn", true, false);
                break;
            }
            case 5120: {
                dto = new EventCodeDto(code, "oth_etc_mail_edit_sta", true, false);
                break;
            }
            case 5130: {
                dto = new EventCodeDto(code, "oth_etc_mail_edit_conf_send_btn", true, false);
                break;
            }
            case 5140: {
                dto = new EventCodeDto(code, "oth_etc_mail_edit_conf_send_sta", true, false);
                break;
            }
            case 5160: {
                dto = new EventCodeDto(code, "oth_etc_safari_edit_mail_cameran_btn", true, false);
                break;
            }
            case 5170: {
                dto = new EventCodeDto(code, "oth_etc_pass_edit_sta", true, false);
                break;
            }
            case 5180: {
                dto = new EventCodeDto(code, "oth_etc_pass_edit_btn", true, false);
                break;
            }
            case 5190: {
                dto = new EventCodeDto(code, "oth_etc_pass_edit_comp_sta", true, false);
                break;
            }
            case 5200: {
                dto = new EventCodeDto(code, "oth_etc_mail_add_sta", true, false);
                break;
            }
            case 5210: {
                dto = new EventCodeDto(code, "oth_etc_mail_add_send_btn", false, false);
                break;
            }
            case 5220: {
                dto = new EventCodeDto(code, "oth_etc_mail_add_send_comp_sta", true, false);
                break;
            }
            case 5240: {
                dto = new EventCodeDto(code, "oth_etc_safari_add_mail_cameran_btn", true, false);
                break;
            }
            // 5300 to 5370 all have a true third argument, and the run moves from profile names to
            // the "alert_valuation_" names at 5360 and 5370.
            case 5300: {
                dto = new EventCodeDto(code, "like_users_view_prof_btn", true, false);
                break;
            }
            case 5310: {
                dto = new EventCodeDto(code, "comment_like_users_view_prof_btn", true, false);
                break;
            }
            case 5320: {
                dto = new EventCodeDto(code, "follow_users_view_prof_btn", true, false);
                break;
            }
            case 5330: {
                dto = new EventCodeDto(code, "follower_users_view_prof_btn", true, false);
                break;
            }
            case 5340: {
                dto = new EventCodeDto(code, "comment_users_view_prof_btn", true, false);
                break;
            }
            case 5350: {
                dto = new EventCodeDto(code, "oth_fri_maybe_prof_btn", true, false);
                break;
            }
            case 5360: {
                dto = new EventCodeDto(code, "alert_valuation_later_btn", true, false);
                break;
            }
            case 5370: {
                dto = new EventCodeDto(code, "alert_valuation_no_btn", true, false);
                break;
            }
            // 5430 to 5480 are the "news_f_" entries, all true; 5490 and 5500 are unassigned.
            case 5430: {
                dto = new EventCodeDto(code, "news_f_1_btn", true, false);
                break;
            }
            case 5440: {
                dto = new EventCodeDto(code, "news_f_2_btn", true, false);
                break;
            }
            case 5450: {
                dto = new EventCodeDto(code, "news_f_2_more_btn", true, false);
                break;
            }
            case 5460: {
                dto = new EventCodeDto(code, "news_f_2_person_btn", true, false);
                break;
            }
            case 5470: {
                dto = new EventCodeDto(code, "news_f_3_btn", true, false);
                break;
            }
            case 5480: {
                dto = new EventCodeDto(code, "news_f_3_person_btn", true, false);
                break;
            }
            // 5510 and 5520 are true and 5530 is false.
            case 5510: {
                dto = new EventCodeDto(code, "oth_etc_account_fb_btn", true, false);
                break;
            }
            case 5520: {
                dto = new EventCodeDto(code, "oth_etc_account_tw_btn", true, false);
                break;
            }
            case 5530: {
                dto = new EventCodeDto(code, "oth_etc_account_mi_btn", false, false);
                break;
            }
            // 5600 to 5620 are the profile block entries, all with a true third argument.
            case 5600: {
                dto = new EventCodeDto(code, "oth_profile_etc_btn", true, false);
                break;
            }
            case 5610: {
                dto = new EventCodeDto(code, "oth_profile_etc_block_btn", true, false);
                break;
            }
            case 5620: {
                dto = new EventCodeDto(code, "oth_profile_etc_block_alt_fin_btn", true, false);
                break;
            }
            // 5670 is true and 5680, 5690 and 5691 are false; 5691 is inserted one after 5690.
            case 5670: {
                dto = new EventCodeDto(code, "popu_c_com_reply_btn", true, false);
                break;
            }
            case 5680: {
                dto = new EventCodeDto(code, "popu_c_com_reply_send_btn", false, false);
                break;
            }
            case 5690: {
                dto = new EventCodeDto(code, "popu_n_com_reply_btn", false, false);
                break;
            }
            case 5691: {
                dto = new EventCodeDto(code, "oth_my_com_reply_btn", false, false);
                break;
            }
            // 5720 and 5730 both have a true third argument and stand alone between 5691 and 6000.
            case 5720: {
                dto = new EventCodeDto(code, "push_reply_open", true, false);
                break;
            }
            case 5730: {
                dto = new EventCodeDto(code, "news_o_11_btn", true, false);
                break;
            }
            // From 6000 to 6260 every entry has a true third argument; within this run only 6010
            // and 6150 also have a true fourth argument. Codes 6021, 6031, 6141 to 6143 and 6231
            // are inserted one past a step-of-ten neighbour.
            case 6000: {
                dto = new EventCodeDto(code, "cam_t2_sns_back_btn", true, false);
                break;
            }
            case 6010: {
                dto = new EventCodeDto(code, "cam_t2_start", true, true);
                break;
            }
            case 6020: {
                dto = new EventCodeDto(code, "cam_t2_menu_btn", true, false);
                break;
            }
            case 6021: {
                dto = new EventCodeDto(code, "cam_t2_menu_sns_btn", true, false);
                break;
            }
            case 6030: {
                dto = new EventCodeDto(code, "cam_t2_menu_news_btn", true, false);
                break;
            }
            case 6031: {
                dto = new EventCodeDto(code, "cam_t2_menu_news_more_btn", true, false);
                break;
            }
            case 6040: {
                dto = new EventCodeDto(code, "cam_e2_filter_sort_btn", true, false);
                break;
            }
            case 6080: {
                dto = new EventCodeDto(code, "cam_t2_menu_wallpaper_btn", true, false);
                break;
            }
            case 6100: {
                dto = new EventCodeDto(code, "cam_e2_menu_fb_official_btn", true, false);
                break;
            }
            case 6110: {
                dto = new EventCodeDto(code, "cam_e2_menu_tw_official_btn", true, false);
                break;
            }
            case 6120: {
                dto = new EventCodeDto(code, "cam_e2_menu_album_btn", true, false);
                break;
            }
            case 6130: {
                dto = new EventCodeDto(code, "cam_e2_menu_collage_btn", true, false);
                break;
            }
            case 6140: {
                dto = new EventCodeDto(code, "cam_e2_menu_camroll_btn", true, false);
                break;
            }
            case 6141: {
                dto = new EventCodeDto(code, "cam_e2_menu_camroll_choice_btn", true, false);
                break;
            }
            case 6142: {
                dto = new EventCodeDto(code, "cam_e2_menu_camroll_back_btn", true, false);
                break;
            }
            case 6143: {
                dto = new EventCodeDto(code, "cam_e2_menu_camroll_resize_btn", true, false);
                break;
            }
            case 6150: {
                dto = new EventCodeDto(code, "cam_e2_start", true, true);
                break;
            }
            case 6180: {
                dto = new EventCodeDto(code, "cam_s2_muzy_btn", true, false);
                break;
            }
            case 6220: {
                dto = new EventCodeDto(code, "cam_s2_camback_btn", true, false);
                break;
            }
            case 6230: {
                dto = new EventCodeDto(code, "cam_s2_photo_check_btn", true, false);
                break;
            }
            case 6231: {
                dto = new EventCodeDto(code, "cam_s2_post_alt_sta", true, false);
                break;
            }
            case 6240: {
                dto = new EventCodeDto(code, "cam_s2_post_alt_camera_btn", true, false);
                break;
            }
            case 6250: {
                dto = new EventCodeDto(code, "cam_s2_post_alt_sns_btn", true, false);
                break;
            }
            case 6260: {
                dto = new EventCodeDto(code, "cam_s2_post_alt_oth_btn", true, false);
                break;
            }
            // 6540 and 6550 are false and the other "tuto_" entries here are true; 6551 is
            // inserted one after 6550, and 6570 is skipped.
            case 6510: {
                dto = new EventCodeDto(code, "tuto_sns_fb_btn", true, false);
                break;
            }
            case 6520: {
                dto = new EventCodeDto(code, "tuto_sns_tw_btn", true, false);
                break;
            }
            case 6530: {
                dto = new EventCodeDto(code, "tuto_new_cameran_btn", true, false);
                break;
            }
            case 6540: {
                dto = new EventCodeDto(code, "tuto_new_agree_btn", false, false);
                break;
            }
            case 6550: {
                dto = new EventCodeDto(code, "tuto_signup_pp_btn", false, false);
                break;
            }
            case 6551: {
                dto = new EventCodeDto(code, "tuto_signup_close_btn", true, false);
                break;
            }
            case 6560: {
                dto = new EventCodeDto(code, "tuto_new_login_btn", true, false);
                break;
            }
            case 6580: {
                dto = new EventCodeDto(code, "tuto_new_finish_sta", true, false);
                break;
            }
            // 9010 to 9050 all have a true third argument and are the last entries below 100000.
            case 9010: {
                dto = new EventCodeDto(code, "total_follow_act", true, false);
                break;
            }
            case 9020: {
                dto = new EventCodeDto(code, "total_cam_post_act", true, false);
                break;
            }
            case 9030: {
                dto = new EventCodeDto(code, "total_oth_sns_post_act", true, false);
                break;
            }
            case 9040: {
                dto = new EventCodeDto(code, "total_com_act", true, false);
                break;
            }
            case 9050: {
                dto = new EventCodeDto(code, "total_death_sta", true, false);
                break;
            }
            // From 100000 up the codes use six digits; 100000 has both flags true, while 100010 to
            // 100130 have only the third argument true, and 100030 is unassigned.
            case 100000: {
                dto = new EventCodeDto(code, "start", true, true);
                break;
            }
            case 100010: {
                dto = new EventCodeDto(code, "snsStart", true, false);
                break;
            }
            case 100020: {
                dto = new EventCodeDto(code, "romStart", true, false);
                break;
            }
            case 100040: {
                dto = new EventCodeDto(code, "first_save_act", true, false);
                break;
            }
            case 100050: {
                dto = new EventCodeDto(code, "first_post_act", true, false);
                break;
            }
            case 100060: {
                dto = new EventCodeDto(code, "first_like_act", true, false);
                break;
            }
            case 100070: {
                dto = new EventCodeDto(code, "first_comment_act", true, false);
                break;
            }
            case 100080: {
                dto = new EventCodeDto(code, "first_follow_act", true, false);
                break;
            }
            case 100090: {
                dto = new EventCodeDto(code, "first_follower_act", true, false);
                break;
            }
            case 100100: {
                dto = new EventCodeDto(code, "activate_post_act", true, false);
                break;
            }
            case 100110: {
                dto = new EventCodeDto(code, "activate_like_act", true, false);
                break;
            }
            case 100120: {
                dto = new EventCodeDto(code, "activate_follow_act", true, false);
                break;
            }
            case 100130: {
                dto = new EventCodeDto(code, "activate_follower_act", true, false);
                break;
            }
            // 100160 to 100190 form the churn group after a gap at 100140 and 100150.
            case 100160: {
                dto = new EventCodeDto(code, "half_month_churn", true, false);
                break;
            }
            case 100170: {
                dto = new EventCodeDto(code, "one_month_churn", true, false);
                break;
            }
            case 100180: {
                dto = new EventCodeDto(code, "two_month_churn", true, false);
                break;
            }
            case 100190: {
                dto = new EventCodeDto(code, "three_month_churn", true, false);
                break;
            }
            // 100200 to 100240 are the "tab_" entries, five consecutive steps of ten, all with a
            // true third argument.
            case 100200: {
                dto = new EventCodeDto(code, "tab_homeBtn", true, false);
                break;
            }
            case 100210: {
                dto = new EventCodeDto(code, "tab_popBtn", true, false);
                break;
            }
            case 100220: {
                dto = new EventCodeDto(code, "tab_cameraBtn", true, false);
                break;
            }
            case 100230: {
                dto = new EventCodeDto(code, "tab_infoBtn", true, false);
                break;
            }
            case 100240: {
                dto = new EventCodeDto(code, "tab_profBtn", true, false);
                break;
            }
            case 100250: {
                dto = new EventCodeDto(code, "total_invite_act", true, false);
                break;
            }
            case 100260: {
                dto = new EventCodeDto(code, "total_like_act", true, false);
                break;
            }
            // The suffixes in the "celeb_segment_" names do not follow the code order: 100270 to
            // 100310 carry 001 to 005, then 100320 carries 000 and 100330 carries "all".
            case 100270: {
                dto = new EventCodeDto(code, "celeb_segment_001", true, false);
                break;
            }
            case 100280: {
                dto = new EventCodeDto(code, "celeb_segment_002", true, false);
                break;
            }
            case 100290: {
                dto = new EventCodeDto(code, "celeb_segment_003", true, false);
                break;
            }
            case 100300: {
                dto = new EventCodeDto(code, "celeb_segment_004", true, false);
                break;
            }
            case 100310: {
                dto = new EventCodeDto(code, "celeb_segment_005", true, false);
                break;
            }
            case 100320: {
                dto = new EventCodeDto(code, "celeb_segment_000", true, false);
                break;
            }
            case 100330: {
                dto = new EventCodeDto(code, "celeb_segment_all", true, false);
                break;
            }
            // 110000 and 110010 both end in "start", but only 110010 has a true fourth argument,
            // so the name suffix does not decide that flag; each case sets it explicitly.
            case 110000: {
                dto = new EventCodeDto(code, "tuto_signup_first_start", true, false);
                break;
            }
            case 110010: {
                dto = new EventCodeDto(code, "tuto_signup_start", true, true);
                break;
            }
            // 110110 to 110130 are true and 110140 and 110150 are false; 110020 to 110100 are
            // unassigned.
            case 110110: {
                dto = new EventCodeDto(code, "tuto_logIn_fb_login_btn", true, false);
                break;
            }
            case 110120: {
                dto = new EventCodeDto(code, "tuto_logIn_tw_login_btn", true, false);
                break;
            }
            case 110130: {
                dto = new EventCodeDto(code, "tuto_logIn_login_btn", true, false);
                break;
            }
            case 110140: {
                dto = new EventCodeDto(code, "tuto_logIn_pass_reminder_btn", false, false);
                break;
            }
            case 110150: {
                dto = new EventCodeDto(code, "tuto_logIn_back_btn", false, false);
                break;
            }
            // Among the photoDetail entries from 150000 to 150200 only 150000 has a true fourth
            // argument, and 150060, 150070, 150130, 150140, 150160, 150170 and 150200 have a false
            // third argument.
            case 150000: {
                dto = new EventCodeDto(code, "photoDetail_start", true, true);
                break;
            }
            case 150010: {
                dto = new EventCodeDto(code, "photoDetail_userProfBtn", true, false);
                break;
            }
            case 150020: {
                dto = new EventCodeDto(code, "photoDetail_photoUpBtn", true, false);
                break;
            }
            case 150030: {
                dto = new EventCodeDto(code, "photoDetail_likeBtn", true, false);
                break;
            }
            case 150040: {
                dto = new EventCodeDto(code, "photoDetail_commentBtn", true, false);
                break;
            }
            case 150050: {
                dto = new EventCodeDto(code, "photoDetail_otherBtn", true, false);
                break;
            }
            case 150060: {
                dto = new EventCodeDto(code, "photoDetail_replyProfBtn", false, false);
                break;
            }
            case 150070: {
                dto = new EventCodeDto(code, "photoDetail_urlBtn", false, false);
                break;
            }
            case 150080: {
                dto = new EventCodeDto(code, "photoDetail_likeListBtn", true, false);
                break;
            }
            case 150090: {
                dto = new EventCodeDto(code, "photoDetail_commentSendBtn", true, false);
                break;
            }
            case 150100: {
                dto = new EventCodeDto(code, "photoDetail_commentHistoryBtn", true, false);
                break;
            }
            case 150110: {
                dto = new EventCodeDto(code, "photoDetail_backBtn", true, false);
                break;
            }
            case 150120: {
                dto = new EventCodeDto(code, "photoDetailOther_postBtn", true, false);
                break;
            }
            case 150130: {
                dto = new EventCodeDto(code, "photoDetailOther_reportBtn", false, false);
                break;
            }
            case 150140: {
                dto = new EventCodeDto(code, "photoDetailOther_cancelBtn", false, false);
                break;
            }
            case 150150: {
                dto = new EventCodeDto(code, "photoDetailComment_userProfBtn", true, false);
                break;
            }
            case 150160: {
                dto = new EventCodeDto(code, "photoDetailComment_replyBtn", false, false);
                break;
            }
            case 150170: {
                dto = new EventCodeDto(code, "photoDetailComment_reportBtn", false, false);
                break;
            }
            case 150180: {
                dto = new EventCodeDto(code, "photoDetailComment_likeBtn", true, false);
                break;
            }
            case 150190: {
                dto = new EventCodeDto(code, "photoDetailComment_likeListBtn", true, false);
                break;
            }
            case 150200: {
                dto = new EventCodeDto(code, "photoDetailComment_userReplyProfBtn", false, false);
                break;
            }
            // 150200 is the highest code with a false third argument: every entry from 160000 to
            // the end of the switch has it true. 160000 and 160010 also have a true fourth
            // argument.
            case 160000: {
                dto = new EventCodeDto(code, "time_start", true, true);
                break;
            }
            case 160010: {
                dto = new EventCodeDto(code, "home_rom_start", true, true);
                break;
            }
            case 160020: {
                dto = new EventCodeDto(code, "home_rom_login_btn", true, false);
                break;
            }
            case 160030: {
                dto = new EventCodeDto(code, "home_rom_fb_singup_btn", true, false);
                break;
            }
            case 160040: {
                dto = new EventCodeDto(code, "home_rom_tw_singup_btn", true, false);
                break;
            }
            case 160050: {
                dto = new EventCodeDto(code, "home_rom_cameran_singup_btn", true, false);
                break;
            }
            // 170010 to 170030 have only the third argument true; 170040 to 170060 have both true.
            case 170010: {
                dto = new EventCodeDto(code, "pop_popTabBtn", true, false);
                break;
            }
            case 170020: {
                dto = new EventCodeDto(code, "pop_newTabBtn", true, false);
                break;
            }
            case 170030: {
                dto = new EventCodeDto(code, "pop_celebTabBtn", true, false);
                break;
            }
            case 170040: {
                dto = new EventCodeDto(code, "popu_start", true, true);
                break;
            }
            case 170050: {
                dto = new EventCodeDto(code, "popu_celeb_start", true, true);
                break;
            }
            case 170060: {
                dto = new EventCodeDto(code, "popu_new_start", true, true);
                break;
            }
            // 180000 and 180010 have both flags true and 180020 to 180050 only the third.
            case 180000: {
                dto = new EventCodeDto(code, "news_start", true, true);
                break;
            }
            case 180010: {
                dto = new EventCodeDto(code, "news_rom_start", true, true);
                break;
            }
            case 180020: {
                dto = new EventCodeDto(code, "news_rom_login_btn", true, false);
                break;
            }
            case 180030: {
                dto = new EventCodeDto(code, "news_rom_fb_singup_btn", true, false);
                break;
            }
            case 180040: {
                dto = new EventCodeDto(code, "news_rom_tw_singup_btn", true, false);
                break;
            }
            case 180050: {
                dto = new EventCodeDto(code, "news_rom_cameran_singup_btn", true, false);
                break;
            }
            // 220000 and 220010 are the only entries in the 220000 range.
            case 220000: {
                dto = new EventCodeDto(code, "tips_modal_alt", true, false);
                break;
            }
            case 220010: {
                dto = new EventCodeDto(code, "tips_modal_camera_btn", true, false);
                break;
            }
            // 230000 to 230060 are seven consecutive steps of ten, all true in the third argument
            // and false in the fourth.
            case 230000: {
                dto = new EventCodeDto(code, "oth_model_change_btn", true, false);
                break;
            }
            case 230010: {
                dto = new EventCodeDto(code, "model_change_sta", true, false);
                break;
            }
            case 230020: {
                dto = new EventCodeDto(code, "model_change_complete_btn", true, false);
                break;
            }
            case 230030: {
                dto = new EventCodeDto(code, "model_change_back_btn", true, false);
                break;
            }
            case 230040: {
                dto = new EventCodeDto(code, "model_change_mail_send", true, false);
                break;
            }
            case 230050: {
                dto = new EventCodeDto(code, "model_change_mail_complete", true, false);
                break;
            }
            case 230060: {
                dto = new EventCodeDto(code, "model_change_howto_sta", true, false);
                break;
            }
            // Of the grid entries, only 300000 has a true fourth argument; 300030, 300050, 300070,
            // 300090 and 300110 also end in "_start" but are built with false.
            case 300000: {
                dto = new EventCodeDto(code, "grid_user_prof_start", true, true);
                break;
            }
            case 300010: {
                dto = new EventCodeDto(code, "grid_user_limited_btn", true, false);
                break;
            }
            case 300020: {
                dto = new EventCodeDto(code, "grid_limited_submit_btn", true, false);
                break;
            }
            case 300030: {
                dto = new EventCodeDto(code, "grid_register_start", true, false);
                break;
            }
            case 300040: {
                dto = new EventCodeDto(code, "grid_register_btn", true, false);
                break;
            }
            case 300050: {
                dto = new EventCodeDto(code, "grid_sent_start", true, false);
                break;
            }
            case 300060: {
                dto = new EventCodeDto(code, "grid_sent_confirm_btn", true, false);
                break;
            }
            case 300070: {
                dto = new EventCodeDto(code, "grid_pass_input_start", true, false);
                break;
            }
            case 300080: {
                dto = new EventCodeDto(code, "grid_pass_input_btn", true, false);
                break;
            }
            case 300090: {
                dto = new EventCodeDto(code, "grid_input_start", true, false);
                break;
            }
            case 300100: {
                dto = new EventCodeDto(code, "grid_input_btn", true, false);
                break;
            }
            case 300110: {
                dto = new EventCodeDto(code, "grid_input_confirm_start", true, false);
                break;
            }
            case 300120: {
                dto = new EventCodeDto(code, "grid_input_confirm_btn", true, false);
                break;
            }
            case 300130: {
                dto = new EventCodeDto(code, "grid_register_comp_sta", true, false);
                break;
            }
            case 300140: {
                dto = new EventCodeDto(code, "grid_submit_comp_sta", true, false);
                break;
            }
            case 300150: {
                dto = new EventCodeDto(code, "grid_requirement_btn", true, false);
                break;
            }
            // 301010 to 301030 sit just after the 300000 grid block and are all true in the third
            // argument.
            case 301010: {
                dto = new EventCodeDto(code, "rwd_test_filter_show", true, false);
                break;
            }
            case 301020: {
                dto = new EventCodeDto(code, "rwd_test_filter_dl_btn", true, false);
                break;
            }
            case 301030: {
                dto = new EventCodeDto(code, "rwd_test_filter_comp", true, false);
                break;
            }
            // The point entries run from 400000 to 406002; the ones with a true fourth argument
            // are 401000, 402000 and 406000, and all have a true third argument.
            case 400000: {
                dto = new EventCodeDto(code, "point_needed_filter_show_dialog", true, false);
                break;
            }
            case 400010: {
                dto = new EventCodeDto(code, "point_needed_filter_tap_btn_go_to_get_filter", true, false);
                break;
            }
            case 400020: {
                dto = new EventCodeDto(code, "point_needed_Filter_tap_close_btn", true, false);
                break;
            }
            case 401000: {
                dto = new EventCodeDto(code, "point_view_show", true, true);
                break;
            }
            case 401010: {
                dto = new EventCodeDto(code, "point_view_tap_btn_to_get_point", true, false);
                break;
            }
            case 402000: {
                dto = new EventCodeDto(code, "point_get_view_show", true, true);
                break;
            }
            case 402010: {
                dto = new EventCodeDto(code, "point_get_view_tap_action_btn_to_get_point", true, false);
                break;
            }
            case 402020: {
                dto = new EventCodeDto(code, "point_get_view_tap_point_get_btn", true, false);
                break;
            }
            case 402030: {
                dto = new EventCodeDto(code, "point_get_view_tap_btn_to_read_more", true, false);
                break;
            }
            case 403000: {
                dto = new EventCodeDto(code, "point_use_dialog_show", true, false);
                break;
            }
            case 403010: {
                dto = new EventCodeDto(code, "point_use_dialog_tap_btn_to_get_item", true, false);
                break;
            }
            case 403020: {
                dto = new EventCodeDto(code, "point_use_dialog_tap_close_btn", true, false);
                break;
            }
            // 404000 is the only code in the 404000 range.
            case 404000: {
                dto = new EventCodeDto(code, "point_userd_dialog_comp", true, false);
                break;
            }
            case 405000: {
                dto = new EventCodeDto(code, "not_enoght_point_dialog_show", true, false);
                break;
            }
            case 405010: {
                dto = new EventCodeDto(code, "not_enoght_point_dialog_tap_btn_to_get_point", true, false);
                break;
            }
            case 405020: {
                dto = new EventCodeDto(code, "not_enoght_point_dialog_tap_close_btn", true, false);
                break;
            }
            case 406000: {
                dto = new EventCodeDto(code, "point_purchase_view_show", true, true);
                break;
            }
            // 406001 and 406002 are inserted one apart after 406000 instead of stepping by ten.
            case 406001: {
                dto = new EventCodeDto(code, "pressed_purchase_button_in_point_purchase_view", true, false);
                break;
            }
            case 406002: {
                dto = new EventCodeDto(code, "purchased_point_in_point_purchase_view", true, false);
                break;
            }
            // 500000 and 500001 are the highest codes; both have both flags true, and any larger
            // value reaches the default.
            case 500000: {
                dto = new EventCodeDto(code, "hashtag_result_view_start", true, true);
                break;
            }
            case 500001: {
                dto = new EventCodeDto(code, "hashtag_search_view_start", true, true);
                break;
            }
            // Reached for every value without a case, including zero, negatives and numbers in the
            // gaps such as 4590. IllegalArgumentException is unchecked, so callers are not forced
            // to catch it, and the message is the same for every unknown code and does not include
            // the value that was passed.
            default: {
                throw new IllegalArgumentException("please define event code!!");
            }
        }
        // Never null: every path that gets here has just assigned a new EventCodeDto, and the only
        // other path leaves by throwing.
        return dto;
    }

    /**
     * Builds a map holding exactly one entry, param mapped to value, and returns it to the caller;
     * ofUserId and ofType are fixed-key shortcuts over this method.
     */
    public static LinkedHashMap<LogParam, String> of(LogParam param, String value) {
        // A new map is created on each call, so a caller may add more entries without touching
        // maps returned to other callers; LinkedHashMap keeps keys in insertion order, so the
        // param given here stays first when iterated.
        LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
        // LinkedHashMap accepts a null value and a null key, so neither argument is checked here.
        params.put(param, value);
        return params;
    }

    /**
     * Same as of(LogParam.user_id, value): a new one-entry map whose key is that constant.
     */
    public static LinkedHashMap<LogParam, String> ofUserId(String value) {
        return of(LogParam.user_id, value);
    }

    /**
     * Same as of(LogParam.type, value), returning a new one-entry map whose key is LogParam.type.
     */
    public static LinkedHashMap<LogParam, String> ofType(String value) {
        return of(LogParam.type, value);
    }
}
