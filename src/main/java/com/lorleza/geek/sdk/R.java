package com.lorleza.geek.sdk;

public final class R {

    public final static class string {

        public final static int geek_sdk_log_fence_find_shop = 0x7f1101da;

        public final static int geek_sdk_update_state_switch = 0x7f1102af;

        public final static int geek_sdk_update_state_control = 0x7f1102ac;

        public final static int geek_sdk_log_already_all_leave_shop_but_switch_logic_work_continue_to_work_switch = 0x7f110189;

        public final static int geek_sdk_log_do_not_enter_shop_logic_because_the_network_has_not_changed_and_the_time_is_less_than_the_retry_time_when_switch = 0x7f1101cc;

        public final static int geek_sdk_log_redo_enter_shop_logic_because_the_network_has_changed_or_the_time_is_more_than_the_retry_time = 0x7f11022c;

        public final static int geek_sdk_log_redo_enter_shop_logic_because_the_network_has_changed_or_the_time_is_more_than_the_retry_time_when_switch = 0x7f11022d;

        public final static int geek_sdk_log_traverse_all_ssid_reach_enter_shop = 0x7f11028d;

        public final static int geek_sdk_log_update_state = 0x7f110297;

        public final static int geek_sdk_log_not_scan_wifi_during_period_is_move = 0x7f11021e;

        public final static int geek_sdk_log_wifi_callback_achieve_times = 0x7f11029c;

        public final static int geek_sdk_log_leave_shop_final_result = 0x7f1101ff;

        public final static int geek_sdk_log_wifi_scan_result_is_as_same_as_last_time = 0x7f1102ab;

        public final static int geek_sdk_log_more_than_two_to_request_scene = 0x7f110209;

        public final static int geek_sdk_log_is_move_to_switch_scene = 0x7f1101fc;
        public final static int geek_sdk_log_cache_data_version_not_same_content_same = 0x7f11019c;
        public final static int reload_ble_success = 0x7f11044c;
        public final static int reload_cell_fail = 0x7f11044d;
        public final static int reload_city_change = 0x7f11044f;
        public final static int reload_ap_fail = 0x7f11044a;
        public final static int geek_sdk_log_ap_cache_file_encryption_and_decryption_error = 0x7f11018b;
        public final static int geek_sdk_log_is_low_power_mode = 0x7f1101fa;
        public final static int geek_sdk_log_filter_wifi_order_to_level_threshold_level = 0x7f1101eb;
        public final static int geek_sdk_log_send_scene_ap_num = 0x7f11024c;
        public final static int geek_sdk_log_cell_with_cell = 0x7f1101b0;
        public final static int cache_cell_save = 0x7f110074;
        public final static int geek_sdk_log_cell_step_checking = 0x7f1101ae;
        public final static int reload_ble_fail = 0x7f11044b;
        public final static int geek_sdk_log_cell_scene_more_than_delay_leave_time = 0x7f1101ad;
        public final static int geek_sdk_log_skip_at_shop_logic = 0x7f110259;
        public final static int cache_ble_savefail = 0x7f110071;
        public final static int cache_fence_savefail = 0x7f110078;
        public final static int geek_sdk_log_remove_ssid = 0x7f110233;
        public final static int geek_sdk_log_ssid_remove_from_map = 0x7f110267;
        public final static int geek_sdk_log_wifi_scan_result = 0x7f1102a9;
        public final static int geek_sdk_log_wifi_list_after_filter_duplicate = 0x7f1102a4;
        public final static int bluetooch_updatecount_lists = 0x7f11005e;
        public final static int geek_sdk_collection_statemap_null = 0x7f110181;
        public final static int geek_sdk_log_fingerprint_file_and_total = 0x7f1101ec;
        public final static int cache_ap_fullsave = 0x7f11006c;
        public final static int geek_sdk_log_get_best_level_in_resident_card_map = 0x7f1101f3;
        public final static int geek_sdk_log_parse_error_when_get_scene = 0x7f110224;
        public final static int reload_success = 0x7f110454;
        public final static int reload_cityid = 0x7f110450;
        public final static int geek_sdk_log_switch_to_city = 0x7f11027e;
        public final static int geek_sdk_log_ssid_data_cache_file_error = 0x7f11025e;
        public final static int geek_sdk_log_bluetooth_not_support = 0x7f110195;
        public final static int geek_sdk_log_context_is_null = 0x7f1101be;
        public final static int geek_sdk_log_leave_shop_ssid_check = 0x7f110201;
        public final static int geek_sdk_log_bluetooth_not_enable = 0x7f110194;
        public final static int geek_sdk_log_change_fence_location_gap = 0x7f1101b2;
        public final static int geek_sdk_log_fill_data = 0x7f1101e8;
        public final static int geek_sdk_log_caught_same_exception_so_ignore = 0x7f1101a5;
        public final static int cache_ble_save = 0x7f110070;
        public final static int cache_cell_savefail = 0x7f110075;
        public final static int geek_sdk_log_wifi_reach_max_check_count = 0x7f1102a8;
        public final static int geek_sdk_log_current_conntected_wifi = 0x7f1101c6;
        public final static int geek_sdk_log_no_ap_cache = 0x7f110210;
        public final static int geek_sdk_log_query_cell_scene_card_from_server = 0x7f110227;
        public final static int geek_sdk_log_cache_data_no_has_this_scene_to_request_server = 0x7f110199;
        public final static int geek_sdk_update_state_control_fail = 0x7f1102ad;
        public final static int reload_cell_success = 0x7f11044e;
        public final static int geek_sdk_log_no_calculate_sqrt_average_is_substandard = 0x7f110213;
        public final static int geek_sdk_log_scene_data_not_found = 0x7f110245;
        public final static int geek_sdk_update_state_control_suc = 0x7f1102ae;

        public final static int geek_sdk_log_collection_switch_off_not_collected = 0x7f1101ba;
        public final static int geek_sdk_log_ssid_cache_file_encryption_and_decryption_error = 0x7f11025d;

        public final static int geek_sdk_log_cache_file_not_exists = 0x7f11019f;

        public final static int geek_sdk_log_geometric_mean = 0x7f1101f2;

        public final static int geek_sdk_log_current_show_scene = 0x7f1101c9;

        public final static int cache_ble_city = 0x7f11006f;

        public final static int geek_sdk_log_cache_data_parse_error = 0x7f11019a;

        public final static int geek_sdk_log_two_sample_data_calculate_result = 0x7f110291;

        public final static int bluetooch_ble = 0x7f110054;

        public final static int geek_sdk_log_scan_wifi_immediately = 0x7f110244;

        public final static int bluetooch_open = 0x7f11005a;

        public final static int geek_sdk_log_run_foreground_model_enter_shop = 0x7f110240;

        public final static int geek_sdk_log_screen_off = 0x7f110248;

        public final static int geek_sdk_log_fence_md5_same_do_not_update = 0x7f1101e1;

        public final static int geek_sdk_log_current_logic_state = 0x7f1101c7;

        public final static int bluetooch_screen_close = 0x7f11005c;

        public final static int geek_sdk_log_wifi_has_scene_data_not_found = 0x7f1102a2;

        public final static int geek_sdk_log_init_result = 0x7f1101f7;

        public final static int geek_sdk_log_reach_three_leave_shop_check_and_not_find_leave_shop_scene = 0x7f11022b;

        public final static int geek_sdk_log_network_error_when_get_scene = 0x7f11020e;

        public final static int geek_sdk_log_stop_cell_step_check = 0x7f110270;

        public final static int cache_cell_city = 0x7f110073;

        public final static int ble_cache_contentsame = 0x7f110051;

        public final static int geek_sdk_log_current_all_resident_scene = 0x7f1101c2;

        public final static int geek_sdk_log_no_fingerprint_files = 0x7f110217;

        public final static int geek_sdk_log_fail_to_get_scene = 0x7f1101d3;

        public final static int geek_sdk_log_send_scene_log_url_and_data_size = 0x7f110253;

        public final static int geek_sdk_log_clear_fence_location = 0x7f1101b9;

        public final static int geek_sdk_log_ssid_data_parse_error = 0x7f11025f;

        public final static int geek_sdk_log_continuous_scan_five_count_not_to_scan_wifi = 0x7f1101c1;

        public final static int cache_ap_city = 0x7f11006b;

        public final static int bluetooch_finish = 0x7f110058;

        public final static int geek_sdk_log_last_check_location_info_result_is = 0x7f1101fd;

        public final static int geek_sdk_log_cache_download_ap_diff_data = 0x7f11019e;

        public final static int cache_ble_startload = 0x7f110072;

        public final static int geek_sdk_log_exist_same_ap_so_wifi_no_dismiss = 0x7f1101d2;

        public final static int geek_sdk_log_break_connect_in_two = 0x7f110196;

        public final static int geek_sdk_log_send_scene_log_is_operating_send = 0x7f11024d;

        public final static int bluetooch_enable = 0x7f110057;

        public final static int reload_fence_success = 0x7f110452;

        public final static int geek_sdk_log_cache_data_verify_file = 0x7f11019b;

        public final static int reload_resetapversion = 0x7f110453;

        public final static int geek_sdk_log_error_net_when_request = 0x7f1101d1;

        public final static int geek_sdk_log_switch_check_ssid_appear_count = 0x7f11027d;

        public final static int geek_sdk_log_wifi_on_at_shop_logic = 0x7f1102a6;

        public final static int geek_sdk_log_current_state_is_motionless_fail_to_leave_shop_reset_data = 0x7f1101ca;

        public final static int geek_sdk_log_is_already_in_query_or_leave_shop_state = 0x7f1101f9;

        public final static int geek_sdk_log_request_params = 0x7f110235;

        public final static int geek_sdk_log_fence_not_on_check_need_scan_wifi = 0x7f1101e2;

        public final static int geek_sdk_log_reset_enter_shop_data_when_leave_shop = 0x7f110236;

        public final static int bluetooch_size_zero = 0x7f11005d;

        public final static int geek_sdk_log_not_enter_shop_history_and_now_is_foreground_not_execute_sleep_so_start_scan_scene = 0x7f11021c;

        public final static int geek_sdk_log_empty_scene_when_get_scene = 0x7f1101ce;

        public final static int geek_sdk_log_caught_exception_and_remove_it = 0x7f1101a4;

        public final static int geek_sdk_log_size = 0x7f110258;

        public final static int geek_sdk_log_check_if_there_is_a_problem_with_local_cache_file_encryption = 0x7f1101b3;

        public final static int geek_sdk_log_run_background_model_enter_shop = 0x7f11023e;

        public final static int geek_sdk_log_leave_shop_scene_not_include_current_scene_return_null = 0x7f110200;

        public final static int geek_sdk_log_first_or_second_sample_data_null_to_think_tranquil = 0x7f1101f0;

        public final static int geek_sdk_log_run_model_is_foreground = 0x7f110241;

        public final static int geek_sdk_log_get_ssid_cache_size = 0x7f1101f4;

        public final static int geek_sdk_log_cell_md5_same_do_not_update = 0x7f1101aa;

        public final static int geek_sdk_log_ap_data_response_city_and_request_city_not_same = 0x7f11018c;

        public final static int geek_sdk_log_empty_data_when_get_scene = 0x7f1101cd;

        public final static int geek_sdk_log_success_to_calculate_sqrt_average = 0x7f110278;

        public final static int geek_sdk_log_cell_has_resident_shop = 0x7f1101a8;

        public final static int geek_sdk_log_no_cell_data_from_server = 0x7f110214;

        public final static int geek_sdk_log_stop_fence = 0x7f110271;

        public final static int geek_sdk_log_cell_still_connect = 0x7f1101af;

        public final static int geek_sdk_log_scene_leave_fence = 0x7f110246;

        public final static int geek_sdk_log_okhttp_response_error = 0x7f110223;

        public final static int geek_sdk_log_fence_retry_much_time_leave_shop = 0x7f1101e6;

        public final static int geek_sdk_log_fence_location_retry_failed_twice_use_gps = 0x7f1101dd;

        public final static int geek_sdk_log_check_step_in_two_second = 0x7f1101b7;

        public final static int geek_sdk_log_cache_data_file_decrypt_error = 0x7f110198;

        public final static int geek_sdk_log_continue_to_get_scene = 0x7f1101c0;

        public final static int cache_ap_save = 0x7f11006d;

        public final static int geek_sdk_log_not_yet_reached_a_very_strong_number_of_detection_signals = 0x7f11021f;

        public final static int geek_sdk_log_ssid_level_always_strong_enter_shop = 0x7f110265;

        public final static int geek_sdk_log_fence_check = 0x7f1101d7;

        public final static int geek_sdk_log_error_info = 0x7f1101d0;

        public final static int geek_sdk_log_upload_event_excption = 0x7f11029a;

        public final static int geek_sdk_log_stop_wifi_callback_observer = 0x7f110276;

        public final static int geek_sdk_log_cache_download_ap_data = 0x7f11019d;

        public final static int geek_sdk_log_current_connected_wifi_has_scene_data = 0x7f1101c5;

        public final static int geek_sdk_log_start_to_scan_scene = 0x7f11026f;

        public final static int cache_fence_city = 0x7f110076;

        public final static int geek_sdk_log_ssid_next_enter_shop_logic = 0x7f110266;

        public final static int geek_sdk_log_update_to_enter_shop = 0x7f110298;

        public final static int geek_sdk_log_quick_scanning = 0x7f110229;

        public final static int geek_sdk_log_fence_on_check_not_scan_wifi = 0x7f1101e3;

        public final static int geek_sdk_log_two_cell_list_is_same_so_not_to_handle = 0x7f11028f;

        public final static int geek_sdk_log_register_wifi_callback_observer = 0x7f11022e;

        public final static int geek_sdk_log_load_ssid_cache = 0x7f110202;

        public final static int geek_sdk_log_request_location = 0x7f110234;

        public final static int geek_sdk_log_no_meet_fast_enter_shop_time = 0x7f110219;

        public final static int geek_sdk_log_fail_to_get_scene_and_check_other_ap_to_request = 0x7f1101d4;

        public final static int geek_sdk_log_no_cache = 0x7f110212;

        public final static int geek_sdk_log_update_to_leave_shop = 0x7f110299;

        public final static int geek_sdk_log_use_fence_enter_shop = 0x7f11029b;

        public final static int geek_sdk_log_resident_scene_reach_ten_not_to_check_other_scene = 0x7f110239;

        public final static int geek_sdk_log_two_sample_data_intersection_size_zero_think_move = 0x7f110293;

        public final static int geek_sdk_log_save_cell_cache_success_update_md5 = 0x7f110242;

        public final static int geek_sdk_log_wifi_list_after_filter_black_ap_is_null = 0x7f1102a3;

        public final static int geek_sdk_log_fail_to_get_scene_and_no_other_ap_meet_enter_shop_logic = 0x7f1101d5;

        public final static int geek_sdk_log_no_cell_with_scene_after_filter_blacklist = 0x7f110215;

        public final static int geek_sdk_log_calculate_sqrt_average_time_more_than_two_min_to_stop_check = 0x7f1101a3;

        public final static int geek_sdk_log_no_in_fence_cache_not_to_enter_shop = 0x7f110218;

        public final static int cache_fence_save = 0x7f110077;

        public final static int cache_ap_savefail = 0x7f11006e;

        public final static int bluetooch_context_null = 0x7f110056;

        public final static int geek_sdk_log_fence_leave_and_no_wifi_leave_shop = 0x7f1101db;

        public final static int geek_sdk_log_start_move_check = 0x7f11026c;

        public final static int geek_sdk_log_run_foreground_background_model_enter_shop = 0x7f11023f;

        public final static int ap_db_save_fail = 0x7f11002e;

        public final static int geek_sdk_log_min_fence_location_gap = 0x7f110207;

        public final static int bluetooch_release = 0x7f11005b;

        public final static int ble_cache_updatemd5 = 0x7f110053;

        public final static int geek_sdk_log_filter_duplicate_scene = 0x7f1101e9;

        public final static int geek_sdk_log_two_sample_data_final_similarity_result = 0x7f110292;

        public final static int geek_sdk_log_wifi_callback_too_much = 0x7f11029e;

        public final static int geek_sdk_log_remaining_level_scene = 0x7f110230;

        public final static int geek_sdk_log_ssid_at_shop = 0x7f11025a;

        public final static int geek_sdk_log_two_sample_data_wifi_size = 0x7f110296;

        public final static int geek_sdk_log_network_error = 0x7f11020c;

        public final static int geek_sdk_log_calculate_result_error = 0x7f1101a2;

        public final static int geek_sdk_log_start_fast_enter_shop_logic = 0x7f11026a;

        public final static int geek_sdk_log_ssid_is_not_in_the_wifi_list_and_gives_up_to_get_scene_data = 0x7f110264;

        public final static int geek_sdk_log_screen_on_scan = 0x7f11024b;

        public final static int geek_sdk_log_ap_no_in_db_ap_cache = 0x7f110190;

        public final static int geek_sdk_log_check_sqrt_result = 0x7f1101b6;

        public final static int geek_sdk_log_move_check_state_and_query_sqrt_average = 0x7f11020a;

        public final static int geek_sdk_log_no_ap_meet_discern_condition = 0x7f110211;

        public final static int geek_sdk_log_meet_wifi_switch_scene_condition = 0x7f110206;

        public final static int geek_sdk_log_screen_off_so_return = 0x7f110249;

        public final static int geek_sdk_log_traversal_wifi_to_check_enter_shop_logic = 0x7f11028c;

        public final static int geek_sdk_log_two_check_result_is_close_to_handle_unusual_leave_shop = 0x7f110290;

        public final static int geek_sdk_log_reach_leave_shop_condition = 0x7f11022a;

        public final static int geek_sdk_log_stop_move_check = 0x7f110273;

        public final static int bluetooch_close = 0x7f110055;

        public final static int geek_sdk_log_reset_move_check_state = 0x7f110238;

        public final static int geek_sdk_log_ssid_cache_file_data_is_null = 0x7f11025c;

        public final static int geek_sdk_log_network_error_code = 0x7f11020d;

        public final static int geek_sdk_log_meet_leave_shop_condition = 0x7f110204;

        public final static int geek_sdk_log_leave_shop_check_time = 0x7f1101fe;

        public final static int geek_sdk_log_remove_scene_from_class_scene_card_map = 0x7f110232;

        public final static int geek_sdk_log_ap_diff_data_version_not_change = 0x7f11018d;

        public final static int geek_sdk_log_stop_scan_thread = 0x7f110274;

        public final static int geek_sdk_log_meet_switch_scene_condition = 0x7f110205;

        public final static int geek_sdk_log_check_move_result = 0x7f1101b4;

        public final static int geek_sdk_log_stop_fence_location_param = 0x7f110272;

        public final static int geek_sdk_log_wifi_detail_on_enter_shop_logic = 0x7f1102a0;

        public final static int geek_sdk_log_wifi_list_is_empty = 0x7f1102a5;

        public final static int geek_sdk_log_start_scan_thread = 0x7f11026e;

        public final static int geek_sdk_log_not_meet_wifi_switch_scene_condition = 0x7f11021d;

        public final static int geek_sdk_log_cell_scene_more_than_delay_leave_step = 0x7f1101ac;

        public final static int geek_sdk_log_start_init = 0x7f11026b;

        public final static int geek_sdk_log_ssid_enter_shop = 0x7f110261;

        public final static int geek_sdk_log_wifi_detail_on_at_shop_logic = 0x7f11029f;

        public final static int geek_sdk_log_fence_location_callback = 0x7f1101dc;

        public final static int geek_sdk_log_finish_check_result = 0x7f1101ef;

        public final static int geek_sdk_log_location_time_out = 0x7f110203;

        public final static int bluetooch_init_success_scan = 0x7f110059;

        public final static int geek_sdk_log_remove_location = 0x7f110231;

        public final static int geek_sdk_log_show_scene_from_server = 0x7f110257;

        public final static int geek_sdk_log_response_empty = 0x7f11023b;

        public final static int geek_sdk_log_success_location = 0x7f110277;

        public final static int geek_sdk_log_scan_wifi = 0x7f110243;

        public final static int ble_cache_notdata = 0x7f110052;

        public final static int geek_sdk_log_add_current_connected_ssid_to_map = 0x7f110182;

        public final static int geek_sdk_log_add_request_list = 0x7f110183;

        public final static int geek_sdk_log_add_ssid_to_map = 0x7f110184;

        public final static int geek_sdk_log_after_filter_all_resident_scene_wifi_no_has_other_wifi = 0x7f110185;

        public final static int geek_sdk_log_after_filter_black_scene_wifi_no_has_other_wifi = 0x7f110186;

        public final static int geek_sdk_log_after_filter_duplicate_wifi_no_has_other_wifi = 0x7f110187;

        public final static int geek_sdk_log_after_filter_resident_ssid_wifi_no_has_other_wifi = 0x7f110188;

        public final static int geek_sdk_log_ap_cache_file_data_is_null = 0x7f11018a;

        public final static int geek_sdk_log_ap_in_db_ap_cache = 0x7f11018e;

        public final static int geek_sdk_log_ap_in_db_ssid_cache = 0x7f11018f;

        public final static int geek_sdk_log_ap_no_in_db_ssid_cache = 0x7f110191;

        public final static int geek_sdk_log_better_wifi_found = 0x7f110192;

        public final static int geek_sdk_log_better_wifi_not_found = 0x7f110193;

        public final static int geek_sdk_log_cache_data_download_error = 0x7f110197;

        public final static int geek_sdk_log_cache_folder_not_exists = 0x7f1101a0;

        public final static int geek_sdk_log_calculate_result = 0x7f1101a1;

        public final static int geek_sdk_log_cell_found_other_scene_so_current_leave = 0x7f1101a6;

        public final static int geek_sdk_log_cell_has_leave_shop = 0x7f1101a7;

        public final static int geek_sdk_log_cell_list_is_empty = 0x7f1101a9;

        public final static int geek_sdk_log_cell_scene_delaying_leave = 0x7f1101ab;

        public final static int geek_sdk_log_cell_with_scene = 0x7f1101b1;

        public final static int geek_sdk_log_check_sensor = 0x7f1101b5;

        public final static int geek_sdk_log_clear_cell_cache = 0x7f1101b8;

        public final static int geek_sdk_log_collection_switch_on_bluetooth = 0x7f1101bb;

        public final static int geek_sdk_log_collection_switch_on_wifi_fingerprint = 0x7f1101bc;

        public final static int geek_sdk_log_contains_cell = 0x7f1101bd;

        public final static int geek_sdk_log_context_null_when_get_uuid = 0x7f1101bf;

        public final static int geek_sdk_log_current_all_resident_scene_by_fence = 0x7f1101c3;

        public final static int geek_sdk_log_current_ap_meet_fast_enter_shop_logic = 0x7f1101c4;

        public final static int geek_sdk_log_current_scene_resident_no_need_enter_shop = 0x7f1101c8;

        public final static int geek_sdk_log_do_not_enter_shop_logic_because_the_network_has_not_changed_and_the_time_is_less_than_the_retry_time = 0x7f1101cb;

        public final static int geek_sdk_log_empty_service_when_get_scene = 0x7f1101cf;

        public final static int geek_sdk_log_fence_cache_not_loaded = 0x7f1101d6;

        public final static int geek_sdk_log_fence_check_correct = 0x7f1101d8;

        public final static int geek_sdk_log_fence_distance_buffer = 0x7f1101d9;

        public final static int geek_sdk_log_fence_location_retry_times = 0x7f1101de;

        public final static int geek_sdk_log_fence_location_success = 0x7f1101df;

        public final static int geek_sdk_log_fence_location_success_correct = 0x7f1101e0;

        public final static int geek_sdk_log_fence_request_location_failed_no_retry = 0x7f1101e4;

        public final static int geek_sdk_log_fence_request_location_failed_retry = 0x7f1101e5;

        public final static int geek_sdk_log_fence_scene_has_wifi_not_to_location = 0x7f1101e7;

        public final static int geek_sdk_log_filter_rule = 0x7f1101ea;

        public final static int geek_sdk_log_fingerprint_save = 0x7f1101ed;

        public final static int geek_sdk_log_fingerprint_uploading = 0x7f1101ee;

        public final static int geek_sdk_log_found_better_wifi_during_leave_shop = 0x7f1101f1;

        public final static int geek_sdk_log_handle_response_exception = 0x7f1101f5;

        public final static int geek_sdk_log_handle_wifi_callback = 0x7f1101f6;

        public final static int geek_sdk_log_initiative_scan_wifi = 0x7f1101f8;

        public final static int geek_sdk_log_is_motionless_to_reset_data = 0x7f1101fb;

        public final static int geek_sdk_log_mode = 0x7f110208;

        public final static int geek_sdk_log_nearby_poi_url = 0x7f11020b;

        public final static int geek_sdk_log_network_has_changed = 0x7f11020f;

        public final static int geek_sdk_log_no_fence_data_from_server = 0x7f110216;

        public final static int geek_sdk_log_no_scene_in_fence_scan_wifi = 0x7f11021a;

        public final static int geek_sdk_log_no_scene_on_fence = 0x7f11021b;

        public final static int geek_sdk_log_now_is_foreground_not_execute_sleep_so_start_scan_scene_during_sleep = 0x7f110220;

        public final static int geek_sdk_log_null_current_ap_to_leave_shop_logic = 0x7f110221;

        public final static int geek_sdk_log_off_screen_not_work_and_stop_move_check_reset_data = 0x7f110222;

        public final static int geek_sdk_log_parse_ssid_cache_null = 0x7f110225;

        public final static int geek_sdk_log_query_cell_scene_card_from_cache = 0x7f110226;

        public final static int geek_sdk_log_querying_scene_by_cell = 0x7f110228;

        public final static int geek_sdk_log_regular_time_step = 0x7f11022f;

        public final static int geek_sdk_log_reset_leave_shop_data_when_leave_shop = 0x7f110237;

        public final static int geek_sdk_log_response_body_empty = 0x7f11023a;

        public final static int geek_sdk_log_response_result = 0x7f11023c;

        public final static int geek_sdk_log_restart_enter_shop = 0x7f11023d;

        public final static int geek_sdk_log_scene_still_in_fence = 0x7f110247;

        public final static int geek_sdk_log_screen_on = 0x7f11024a;

        public final static int geek_sdk_log_send_scene_log_judge_network_available = 0x7f11024e;

        public final static int geek_sdk_log_send_scene_log_judge_wifi_connected = 0x7f11024f;

        public final static int geek_sdk_log_send_scene_log_not_meet_condition = 0x7f110250;

        public final static int geek_sdk_log_send_scene_log_not_meet_interval_condition = 0x7f110251;

        public final static int geek_sdk_log_send_scene_log_not_send_log = 0x7f110252;

        public final static int geek_sdk_log_should_delay_handle_wifi_callback = 0x7f110254;

        public final static int geek_sdk_log_should_stop_scan_thread = 0x7f110255;

        public final static int geek_sdk_log_show_scene_from_cache_data = 0x7f110256;

        public final static int geek_sdk_log_ssid_at_shop_start_to_query_scene_data = 0x7f11025b;

        public final static int geek_sdk_log_ssid_data_version_same = 0x7f110260;

        public final static int geek_sdk_log_ssid_has_been_removed_because_of_beyond_max_record_interval_time = 0x7f110262;

        public final static int geek_sdk_log_ssid_is_black_ap = 0x7f110263;

        public final static int geek_sdk_log_start_calculate_sqrt_average = 0x7f110268;

        public final static int geek_sdk_log_start_cell_step_check = 0x7f110269;

        public final static int geek_sdk_log_start_open_heart_beat = 0x7f11026d;

        public final static int geek_sdk_log_stop_to_scan_scene = 0x7f110275;

        public final static int geek_sdk_log_success_to_location = 0x7f110279;

        public final static int geek_sdk_log_success_to_release = 0x7f11027a;

        public final static int geek_sdk_log_success_to_save_cache_file_to_update_version = 0x7f11027b;

        public final static int geek_sdk_log_success_to_update_first_sample_data = 0x7f11027c;

        public final static int geek_sdk_log_the_check_count_reach_standard = 0x7f11027f;

        public final static int geek_sdk_log_the_collection_switch_is_turned_on_and_the_request_scene_card_is_collected_once = 0x7f110280;

        public final static int geek_sdk_log_the_number_of_retries_has_reached_twice_no_retry = 0x7f110281;

        public final static int geek_sdk_log_the_number_of_times_that_have_been_very_strong = 0x7f110282;

        public final static int geek_sdk_log_the_number_of_times_the_detection_signal_is_very_strong = 0x7f110283;

        public final static int geek_sdk_log_the_residency_scene_data_is_empty = 0x7f110284;

        public final static int geek_sdk_log_the_scene_get_scene_by_connect_wifi_at_this_time_connected_wifi_is_different_or_disconnect_so_confirm_leave_shop = 0x7f110285;

        public final static int geek_sdk_log_the_scene_get_scene_by_connect_wifi_at_this_time_this_wifi_not_disconnect_so_fail_to_leave_shop = 0x7f110286;

        public final static int geek_sdk_log_the_scenes_of_the_later_level_are_added_to_the_resident_data = 0x7f110287;

        public final static int geek_sdk_log_there_are_only_one_hotspot_in_scenario_where_multiple_parties_have_one_side = 0x7f110288;

        public final static int geek_sdk_log_this_time_leave_shop_result = 0x7f110289;

        public final static int geek_sdk_log_time_to_collect_fingerprint_no_resident_shop = 0x7f11028a;

        public final static int geek_sdk_log_time_to_fence_location = 0x7f11028b;

        public final static int geek_sdk_log_two_callback_time_short = 0x7f11028e;

        public final static int geek_sdk_log_two_sample_data_similarity_no_intersection_percent = 0x7f110294;

        public final static int geek_sdk_log_two_sample_data_size_is_zero_to_think_tranquil = 0x7f110295;

        public final static int geek_sdk_log_wifi_callback_not_achieve_times = 0x7f11029d;

        public final static int geek_sdk_log_wifi_has_scene_data_found = 0x7f1102a1;

        public final static int geek_sdk_log_wifi_on_enter_shop_logic = 0x7f1102a7;

        public final static int geek_sdk_log_wifi_scan_result_detail = 0x7f1102aa;

        public final static int reload_fence_fail = 0x7f110451;

    }
}
