/*
 * Holds fixed lookup tables for custom view attributes. For each view name there is an int array
 * of attribute ids, plus one int constant per attribute that gives its position in the array with
 * the same prefix. Arrays and constants only work as pairs: CirclePercentView_arc_color = 2
 * selects 2130771975, the third entry of CirclePercentView. Across the arrays the large ids run
 * upward from 2130771968 to 2130772128 with no gaps or repeats. Only MQImageView and RecyclerView
 * begin with one smaller id before their part of that run. Nothing here is computed or changed at
 * run time, since every member is a static final constant.
 */
package com.ralbemex.credit;

/**
 * Final outer holder whose only member is the nested StyleableAttrs class, so code reaches the
 * tables as AttrIds.StyleableAttrs.
 */
public final class AttrIds {
    /**
     * Index constants come first and the arrays after them. A constant only means something
     * together with the array named by the text before its first underscore, and it must stay
     * below that array's length.
     */
    public static final class StyleableAttrs {
        /**
         * Single-entry group: index 0 is the only valid position in ApplyCardInfoItemView, whose
         * one id is 2130771968.
         */
        public static final int ApplyCardInfoItemView_titleDrawable = 0;
        /**
         * CardUseViewGroup has two entries, so its constants cover 0 and 1, and style_number reads
         * 2130771970.
         */
        public static final int CardUseViewGroup_card_use_icon = 0;
        public static final int CardUseViewGroup_style_number = 1;
        /**
         * Index 1 for border_color picks 2130771972, the second id of CircleImageView.
         */
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
        /**
         * Seven consecutive indices, 0 to 6, match the seven ids of CirclePercentView;
         * percent_start_angle = 6 reads its last id, 2130771979.
         */
        public static final int CirclePercentView_arc_width = 0;
        public static final int CirclePercentView_percent_text_size = 1;
        public static final int CirclePercentView_arc_color = 2;
        public static final int CirclePercentView_arc_bg_color = 3;
        public static final int CirclePercentView_percent_text_color = 4;
        public static final int CirclePercentView_max_percent = 5;
        public static final int CirclePercentView_percent_start_angle = 6;
        /**
         * Nine indices cover CreditInfoEditView's nine ids, and explain_title = 8 is the last
         * valid position. A tenth attribute would need both a new array entry and index 9.
         */
        public static final int CreditInfoEditView_icon = 0;
        public static final int CreditInfoEditView_is_authcode = 1;
        public static final int CreditInfoEditView_auto_request = 2;
        public static final int CreditInfoEditView_authcode_type = 3;
        public static final int CreditInfoEditView_hintvalue = 4;
        public static final int CreditInfoEditView_password = 5;
        public static final int CreditInfoEditView_show_explain = 6;
        public static final int CreditInfoEditView_explain_url = 7;
        public static final int CreditInfoEditView_explain_title = 8;
        /**
         * Ten indices, 0 to 9, line up with CreditScoresDashboard; date_text_size = 9 selects
         * 2130771998.
         */
        public static final int CreditScoresDashboard_outer_arc_color = 0;
        public static final int CreditScoresDashboard_inner_arc_color = 1;
        public static final int CreditScoresDashboard_graduation_main_color = 2;
        public static final int CreditScoresDashboard_graduation_sub_color = 3;
        public static final int CreditScoresDashboard_text_color = 4;
        public static final int CreditScoresDashboard_start_angle = 5;
        public static final int CreditScoresDashboard_sweep_angle = 6;
        public static final int CreditScoresDashboard_score_text_size = 7;
        public static final int CreditScoresDashboard_comment_text_size = 8;
        public static final int CreditScoresDashboard_date_text_size = 9;
        /**
         * These four share_ indices belong to CreditScoresShareView, not to the dashboard array,
         * so share_outer_arc_color = 0 reads 2130771999 rather than 2130771989.
         */
        public static final int CreditScoresShareView_share_outer_arc_color = 0;
        public static final int CreditScoresShareView_share_inner_arc_color = 1;
        public static final int CreditScoresShareView_share_graduation_main_color = 2;
        public static final int CreditScoresShareView_share_graduation_sub_color = 3;
        /**
         * CustomProgressBar has sixteen ids, and these sixteen indices run 0 to 15 in array order;
         * borderRadius = 15 selects 2130772018.
         */
        public static final int CustomProgressBar_pbarColor = 0;
        public static final int CustomProgressBar_pbarWidth = 1;
        public static final int CustomProgressBar_pbarSpeed = 2;
        public static final int CustomProgressBar_shape = 3;
        public static final int CustomProgressBar_annulusColor = 4;
        public static final int CustomProgressBar_annulusWidth = 5;
        public static final int CustomProgressBar_strokeColor = 6;
        public static final int CustomProgressBar_strokeWidth = 7;
        public static final int CustomProgressBar_startDegrees = 8;
        public static final int CustomProgressBar_textColor = 9;
        public static final int CustomProgressBar_textSize = 10;
        public static final int CustomProgressBar_percentTextSize = 11;
        public static final int CustomProgressBar_percentSpace = 12;
        public static final int CustomProgressBar_pshowText = 13;
        public static final int CustomProgressBar_isSolid = 14;
        public static final int CustomProgressBar_borderRadius = 15;
        /**
         * Three indices for CustomRatingBar, whose three ids are 2130772019 to 2130772021.
         */
        public static final int CustomRatingBar_full_drawable = 0;
        public static final int CustomRatingBar_half_drawable = 1;
        public static final int CustomRatingBar_none_drawable = 2;
        /**
         * DecorationTallyBookHeader, HorizonNumberProgressBar, ImportInputItemView,
         * PullLeftToRefreshLayout and SwipeListView each hold one id, so each of their constants
         * is 0.
         */
        public static final int DecorationTallyBookHeader_drawable_add = 0;
        /**
         * hit_color = 2 is the last position in the three-entry DotsView array.
         */
        public static final int DotsView_dot_style = 0;
        public static final int DotsView_default_color = 1;
        public static final int DotsView_hit_color = 2;
        /**
         * Two indices for DrawbleProgressBar's two ids, 2130772026 and 2130772027.
         */
        public static final int DrawbleProgressBar_background_drawble = 0;
        public static final int DrawbleProgressBar_progress_drawble = 1;
        public static final int HorizonNumberProgressBar_num_drawable = 0;
        /**
         * Five indices for HorizontalProgressBar; progress_value = 4 selects 2130772033.
         */
        public static final int HorizontalProgressBar_padding = 0;
        public static final int HorizontalProgressBar_bg_color = 1;
        public static final int HorizontalProgressBar_pb_color = 2;
        public static final int HorizontalProgressBar_max_value = 3;
        public static final int HorizontalProgressBar_progress_value = 4;
        public static final int ImportInputItemView_hint = 0;
        /**
         * Nine indices, 0 to 8, match LimitPieProViewStyle's nine ids; height_with_text_integer =
         * 8 reads 2130772043.
         */
        public static final int LimitPieProViewStyle_light_cicle_color = 0;
        public static final int LimitPieProViewStyle_deep_cicle_color = 1;
        public static final int LimitPieProViewStyle_text_cicle_color = 2;
        public static final int LimitPieProViewStyle_desc_text_cicle_color = 3;
        public static final int LimitPieProViewStyle_stroke_width = 4;
        public static final int LimitPieProViewStyle_stroke_width_text = 5;
        public static final int LimitPieProViewStyle_stroke_width_intger = 6;
        public static final int LimitPieProViewStyle_stroke_width_float = 7;
        public static final int LimitPieProViewStyle_height_with_text_integer = 8;
        /**
         * These are declared out of numeric order: line_color is 0 while the other three are 1 to
         * 3. So line_color reads 2130772044 and cover_color reads 2130772045, because the value
         * and not the declaration order decides the position.
         */
        public static final int LineChartView_cover_color = 1;
        public static final int LineChartView_coordinate_color = 2;
        public static final int LineChartView_coordinate_text_color = 3;
        public static final int LineChartView_line_color = 0;
        /**
         * android_src = 0 points at the first MQImageView entry, 16843033, which lies outside the
         * ascending run used by the other ids. The mq_iv_ constants are also declared out of
         * order: isCircle = 1 reads 2130772048 and cornerRadius = 2 reads 2130772049.
         */
        public static final int MQImageView_android_src = 0;
        public static final int MQImageView_mq_iv_cornerRadius = 2;
        public static final int MQImageView_mq_iv_isCircle = 1;
        public static final int MQImageView_mq_iv_isSquare = 3;
        public static final int MQImageView_mq_iv_borderWidth = 4;
        public static final int MQImageView_mq_iv_borderColor = 5;
        /**
         * Seven indices for MainAreaHeaderView; mahmorepicdrawble = 6 selects 2130772059.
         */
        public static final int MainAreaHeaderView_mahtitle = 0;
        public static final int MainAreaHeaderView_mahmoretext = 1;
        public static final int MainAreaHeaderView_mahtitleColor = 2;
        public static final int MainAreaHeaderView_mahbtmlineColor = 3;
        public static final int MainAreaHeaderView_mahlinepicdrawble = 4;
        public static final int MainAreaHeaderView_mahhasmore = 5;
        public static final int MainAreaHeaderView_mahmorepicdrawble = 6;
        /**
         * Ten indices for NumberProgressBar in array order; progress_text_visibility = 9 is its
         * last id, 2130772069.
         */
        public static final int NumberProgressBar_progress = 0;
        public static final int NumberProgressBar_max = 1;
        public static final int NumberProgressBar_progress_unreached_color = 2;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int NumberProgressBar_progress_text_visibility = 9;
        public static final int PullLeftToRefreshLayout_footerBgColor = 0;
        /**
         * As with MQImageView, position 0 of RecyclerView holds the smaller id 16842948, and
         * positions 1 to 4 hold 2130772071 to 2130772074.
         */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;
        /**
         * Sixteen indices, 0 to 15, cover the sixteen SmoothProgressBar ids; spb_gradients = 15
         * selects 2130772090.
         */
        public static final int SmoothProgressBar_spbStyle = 0;
        public static final int SmoothProgressBar_spb_color = 1;
        public static final int SmoothProgressBar_spb_stroke_width = 2;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
        public static final int SmoothProgressBar_spb_sections_count = 4;
        public static final int SmoothProgressBar_spb_speed = 5;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;
        public static final int SmoothProgressBar_spb_interpolator = 8;
        public static final int SmoothProgressBar_spb_reversed = 9;
        public static final int SmoothProgressBar_spb_mirror_mode = 10;
        public static final int SmoothProgressBar_spb_colors = 11;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;
        public static final int SmoothProgressBar_spb_background = 13;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;
        public static final int SmoothProgressBar_spb_gradients = 15;
        /**
         * Seven indices for SwipeLayout; clickToClose = 6 selects 2130772097.
         */
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_clickToClose = 6;
        public static final int SwipeListView_right_width = 0;
        /**
         * Eleven indices, 0 to 10, for WheelView; isEnable = 10 selects 2130772109.
         */
        public static final int WheelView_normalTextColor = 0;
        public static final int WheelView_normalTextSize = 1;
        public static final int WheelView_selectedTextColor = 2;
        public static final int WheelView_selectedTextSize = 3;
        public static final int WheelView_unitHight = 4;
        public static final int WheelView_itemNumber = 5;
        public static final int WheelView_lineColor = 6;
        public static final int WheelView_lineHeight = 7;
        public static final int WheelView_maskHight = 8;
        public static final int WheelView_noEmpty = 9;
        public static final int WheelView_isEnable = 10;
        /**
         * Four indices for XRefreshView; autoLoadMore = 3 selects 2130772113.
         */
        public static final int XRefreshView_isHeightMatchParent = 0;
        public static final int XRefreshView_isWidthMatchParent = 1;
        public static final int XRefreshView_autoRefresh = 2;
        public static final int XRefreshView_autoLoadMore = 3;
        /**
         * Five indices for focusCenterTabView. The lower-case prefix is part of the name and must
         * match the array name exactly for the pairing to hold.
         */
        public static final int focusCenterTabView_tabTextSize = 0;
        public static final int focusCenterTabView_tabDefTextColor = 1;
        public static final int focusCenterTabView_tabActTextColor = 2;
        public static final int focusCenterTabView_focusScale = 3;
        public static final int focusCenterTabView_tabItemMargin = 4;
        /**
         * Two indices for percentRelativeLayout: layout_widthPercent reads 2130772119 and
         * layout_heightPercent reads 2130772120.
         */
        public static final int percentRelativeLayout_layout_widthPercent = 0;
        public static final int percentRelativeLayout_layout_heightPercent = 1;
        /**
         * Eight indices, 0 to 7, for switchTitle; dividerColor = 7 selects 2130772128, the highest
         * id in these tables.
         */
        public static final int switchTitle_tabTxtActiveColor = 0;
        public static final int switchTitle_tabTxtDisableColor = 1;
        public static final int switchTitle_tabLineColor = 2;
        public static final int switchTitle_tabTxtSize = 3;
        public static final int switchTitle_tabLineHeight = 4;
        public static final int switchTitle_tabPadding = 5;
        public static final int switchTitle_showDivider = 6;
        public static final int switchTitle_dividerColor = 7;
        /**
         * Each array's length equals the number of index constants with its prefix, and the ids
         * within each array ascend. An attribute inserted mid-array would therefore shift every
         * later index constant of that group.
         */
        public static final int[] ApplyCardInfoItemView = new int[] { 2130771968 };
        public static final int[] CardUseViewGroup = new int[] { 2130771969, 2130771970 };
        public static final int[] CircleImageView = new int[] { 2130771971, 2130771972 };
        public static final int[] CirclePercentView = new int[] { 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979 };
        public static final int[] CreditInfoEditView = new int[] { 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988 };
        public static final int[] CreditScoresDashboard = new int[] { 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998 };
        public static final int[] CreditScoresShareView = new int[] { 2130771999, 2130772000, 2130772001, 2130772002 };
        public static final int[] CustomProgressBar = new int[] { 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018 };
        public static final int[] CustomRatingBar = new int[] { 2130772019, 2130772020, 2130772021 };
        public static final int[] DecorationTallyBookHeader = new int[] { 2130772022 };
        public static final int[] DotsView = new int[] { 2130772023, 2130772024, 2130772025 };
        public static final int[] DrawbleProgressBar = new int[] { 2130772026, 2130772027 };
        public static final int[] HorizonNumberProgressBar = new int[] { 2130772028 };
        public static final int[] HorizontalProgressBar = new int[] { 2130772029, 2130772030, 2130772031, 2130772032, 2130772033 };
        public static final int[] ImportInputItemView = new int[] { 2130772034 };
        public static final int[] LimitPieProViewStyle = new int[] { 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043 };
        public static final int[] LineChartView = new int[] { 2130772044, 2130772045, 2130772046, 2130772047 };
        /**
         * Six entries: the smaller id first, then 2130772048 to 2130772052. The out-of-order index
         * constants above follow this layout.
         */
        public static final int[] MQImageView = new int[] { 16843033, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052 };
        public static final int[] MainAreaHeaderView = new int[] { 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059 };
        public static final int[] NumberProgressBar = new int[] { 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069 };
        public static final int[] PullLeftToRefreshLayout = new int[] { 2130772070 };
        /**
         * Five entries, with the smaller id at position 0 to match
         * RecyclerView_android_orientation = 0.
         */
        public static final int[] RecyclerView = new int[] { 16842948, 2130772071, 2130772072, 2130772073, 2130772074 };
        public static final int[] SmoothProgressBar = new int[] { 2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090 };
        public static final int[] SwipeLayout = new int[] { 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097 };
        public static final int[] SwipeListView = new int[] { 2130772098 };
        public static final int[] WheelView = new int[] { 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107, 2130772108, 2130772109 };
        public static final int[] XRefreshView = new int[] { 2130772110, 2130772111, 2130772112, 2130772113 };
        public static final int[] focusCenterTabView = new int[] { 2130772114, 2130772115, 2130772116, 2130772117, 2130772118 };
        public static final int[] percentRelativeLayout = new int[] { 2130772119, 2130772120 };
        /**
         * Last array, which ends the contiguous run at 2130772128.
         */
        public static final int[] switchTitle = new int[] { 2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128 };
    }
}
