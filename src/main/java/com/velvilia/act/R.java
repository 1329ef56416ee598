package com.velvilia.act;

public final class R {
    public static final class HistoryIndent {
        public static final int LinearLayout01=0x7f0e0000;
        public static final int LinearLayout02=0x7f0e0004;
        public static final int LinearLayout03=0x7f0e0008;
        public static final int LinearLayout04=0x7f0e000a;
        public static final int back=0x7f0e0001;
        public static final int data=0x7f0e0009;
        public static final int date=0x7f0e0005;
        public static final int money=0x7f0e0007;
        public static final int money1=0x7f0e000e;
        public static final int number=0x7f0e0006;
        public static final int number1=0x7f0e000c;
        public static final int search=0x7f0e0003;
        public static final int sum=0x7f0e000b;
        public static final int summoney=0x7f0e000f;
        public static final int sumnumber=0x7f0e000d;
        public static final int title=0x7f0e0002;
    }
    public static final class HistoryIndent_data {
        public static final int date=0x7f0f0000;
        public static final int money=0x7f0f0002;
        public static final int num=0x7f0f0001;
    }
    public static final class IndentDetail {
        public static final int LinearLayout01=0x7f110000;
        public static final int LinearLayout02=0x7f110003;
        public static final int LinearLayout03=0x7f110007;
        public static final int detail_back=0x7f110001;
        public static final int detaildata=0x7f110008;
        public static final int number=0x7f110004;
        public static final int onemoney=0x7f110005;
        public static final int summoney=0x7f110006;
        public static final int title=0x7f110002;
    }
    public static final class IndentDetail_data {
        public static final int data_name=0x7f120000;
        public static final int data_number=0x7f120001;
        public static final int data_onemoney=0x7f120002;
        public static final int data_summoney=0x7f120003;
    }
    public static final class IndentSearch {
        public static final int endDate=0x7f130004;
        public static final int endDateButton=0x7f130005;
        public static final int endDateText=0x7f130003;
        public static final int searchBack=0x7f130007;
        public static final int startDate=0x7f130001;
        public static final int startDateButton=0x7f130002;
        public static final int startDateText=0x7f130000;
        public static final int submit=0x7f130006;
    }
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
    }
    public static final class array {
        public static final int price=0x7f050000;
        public static final int trademark=0x7f050001;
    }
    public static final class attr {
        public static final int text=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int textSize=0x7f010002;
    }
    public static final class bank_acc {
        public static final int LinearLayout03=0x7f0a0000;
        public static final int listdata=0x7f0a0001;
    }
    public static final class bank_acc_data {
        public static final int title=0x7f0b0000;
        public static final int titlecontent=0x7f0b0001;
    }
    public static final class controls {
        public static final int TextView02=0x7f0d0005;
        public static final int TextView03=0x7f0d0007;
        public static final int TextView04=0x7f0d0002;
        public static final int TextView05=0x7f0d0000;
        public static final int brand=0x7f0d0008;
        public static final int jp=0x7f0d0001;
        public static final int pricelist=0x7f0d0003;
        public static final int search_cx=0x7f0d0009;
        public static final int searchdo=0x7f0d000a;
        public static final int seltype=0x7f0d0004;
        public static final int typelist=0x7f0d0006;
    }
    public static final class drawable {
        public static final int address_time_chooser=0x7f020000;
        public static final int an_bg=0x7f020001;
        public static final int an_bg_dinggou=0x7f020002;
        public static final int an_bg_login=0x7f020003;
        public static final int an_bg_loginout=0x7f020004;
        public static final int an_bg_no=0x7f020005;
        public static final int an_bg_ok=0x7f020006;
        public static final int an_bg_search=0x7f020007;
        public static final int back=0x7f020008;
        public static final int backline=0x7f020009;
        public static final int basis=0x7f02000a;
        public static final int bg_lishi=0x7f02000b;
        public static final int bottom_tab_bg=0x7f02000c;
        public static final int button_normal_bg=0x7f02000d;
        public static final int button_orange_bg=0x7f02000e;
        public static final int button_orange_pressed_bg=0x7f02000f;
        public static final int buy_pic1=0x7f020010;
        public static final int cat=0x7f020011;
        public static final int category=0x7f020012;
        public static final int contact=0x7f020013;
        public static final int controlbar_back2=0x7f020014;
        public static final int d_help=0x7f020015;
        public static final int d_market=0x7f020016;
        public static final int d_search=0x7f020017;
        public static final int d_search1=0x7f020018;
        public static final int d_searchon=0x7f020019;
        public static final int d_searchon1=0x7f02001a;
        public static final int defjy=0x7f02001b;
        public static final int del=0x7f02001c;
        public static final int duihao=0x7f02001d;
        public static final int duihao_h=0x7f02001e;
        public static final int edit=0x7f02001f;
        public static final int exit=0x7f020020;
        public static final int fanhui=0x7f020021;
        public static final int fast=0x7f020022;
        public static final int favorite=0x7f020023;
        public static final int favorite1=0x7f020024;
        public static final int favoriteon=0x7f020025;
        public static final int favoriteon1=0x7f020026;
        public static final int gg=0x7f020027;
        public static final int gohome=0x7f020028;
        public static final int gohome1=0x7f020029;
        public static final int gohome2=0x7f02002a;
        public static final int gwcclear1=0x7f02002b;
        public static final int gwcclear2=0x7f02002c;
        public static final int gwcxiadan=0x7f02002d;
        public static final int gwcxiadan1=0x7f02002e;
        public static final int help=0x7f02002f;
        public static final int hisorder=0x7f020030;
        public static final int hnlogo1=0x7f020031;
        public static final int home_an1_on=0x7f020032;
        public static final int home_an1_up=0x7f020033;
        public static final int home_an2_on=0x7f020034;
        public static final int home_an2_up=0x7f020035;
        public static final int home_an3_on=0x7f020036;
        public static final int home_an3_up=0x7f020037;
        public static final int home_an4_on=0x7f020038;
        public static final int home_an4_up=0x7f020039;
        public static final int home_pic1=0x7f02003a;
        public static final int hotel_order_bg=0x7f02003b;
        public static final int ic_launcher=0x7f02003c;
        public static final int ic_launcher_calendar=0x7f02003d;
        public static final int ic_menu_back=0x7f02003e;
        public static final int ic_menu_back1=0x7f02003f;
        public static final int ic_menu_search=0x7f020040;
        public static final int index_userinfo_bg=0x7f020041;
        public static final int inputbg=0x7f020042;
        public static final int lanmutiao_bg=0x7f020043;
        public static final int logo=0x7f020044;
        public static final int logo2=0x7f020045;
        public static final int logo2_bak=0x7f020046;
        public static final int logo2_bakc=0x7f020047;
        public static final int logo2_lt=0x7f020048;
        public static final int logo2_qhd=0x7f020049;
        public static final int main_bg=0x7f02004a;
        public static final int main_body_bg=0x7f02004b;
        public static final int management=0x7f02004c;
        public static final int market_net=0x7f02004d;
        public static final int market_pic=0x7f02004e;
        public static final int market_title=0x7f02004f;
        public static final int market_title_null=0x7f020050;
        public static final int market_title_select_bg=0x7f020051;
        public static final int mingxi_pic1=0x7f020052;
        public static final int next=0x7f020053;
        public static final int next_page=0x7f020054;
        public static final int order=0x7f020055;
        public static final int persioninfo=0x7f020056;
        public static final int ps_mmxg=0x7f020057;
        public static final int ps_mmxg1=0x7f020058;
        public static final int ps_wdye=0x7f020059;
        public static final int ps_wdyw1=0x7f02005a;
        public static final int ps_xgsz=0x7f02005b;
        public static final int ps_xgsz1=0x7f02005c;
        public static final int quan=0x7f02005d;
        public static final int quan_h=0x7f02005e;
        public static final int shezhi_pic1=0x7f02005f;
        public static final int sm1=0x7f020060;
        public static final int sm2=0x7f020061;
        public static final int sm3=0x7f020062;
        public static final int sousuo=0x7f020063;
        public static final int sousuo_pic1=0x7f020064;
        public static final int sub_search=0x7f020065;
        public static final int supermarket=0x7f020066;
        public static final int supermarket1=0x7f020067;
        public static final int supermarketon=0x7f020068;
        public static final int supermarketon1=0x7f020069;
        public static final int systemhelp=0x7f02006a;
        public static final int systemset=0x7f02006b;
        public static final int title=0x7f02006c;
        public static final int title_blue_bg=0x7f02006d;
        public static final int top=0x7f02006e;
        public static final int u902=0x7f02006f;
        public static final int underlogo=0x7f020070;
        public static final int underlogo_lt=0x7f020071;
        public static final int up=0x7f020072;
        public static final int up_down=0x7f020073;
        public static final int up_page=0x7f020074;
        public static final int usercar=0x7f020075;
        public static final int usercar1=0x7f020076;
        public static final int usercar_on=0x7f020077;
        public static final int usercar_on1=0x7f020078;
        public static final int week_bg=0x7f020079;
        public static final int ydlogo=0x7f02007a;
        public static final int yl=0x7f02007b;
        public static final int yu_pic1=0x7f02007c;
    }
    public static final class homepage {
        public static final int gridview=0x7f100000;
        public static final int tel=0x7f100001;
    }
    public static final class id {
        public static final int AboutContent=0x7f090062;
        public static final int Button01=0x7f090011;
        public static final int Button02=0x7f090013;
        public static final int CheckBox01=0x7f090069;
        public static final int EditText01=0x7f090030;
        public static final int FavList=0x7f090036;
        public static final int FavListHead=0x7f090037;
        public static final int HelpContent=0x7f090061;
        public static final int ImageButton01=0x7f090057;
        public static final int ImageButton02=0x7f09005c;
        public static final int ImageButton03=0x7f09005d;
        public static final int ImageView01=0x7f09002f;
        public static final int ItemImage=0x7f090050;
        public static final int ItemText=0x7f090051;
        public static final int LinearLayout01=0x7f090029;
        public static final int LinearLayout02=0x7f090014;
        public static final int LinearLayout03=0x7f090015;
        public static final int LinearLayout04=0x7f09001c;
        public static final int LinearLayout05=0x7f09001a;
        public static final int LinearLayout06=0x7f09001d;
        public static final int LinearLayout07=0x7f09001f;
        public static final int LinearLayout45=0x7f09006a;
        public static final int ListView01=0x7f090058;
        public static final int NoticeList=0x7f090053;
        public static final int ScrollView01=0x7f090067;
        public static final int TableLayout01=0x7f090068;
        public static final int TextView01=0x7f090012;
        public static final int TextView02=0x7f090017;
        public static final int TextView03=0x7f090018;
        public static final int TextView04=0x7f090019;
        public static final int TextView05=0x7f090020;
        public static final int TextView06=0x7f090021;
        public static final int TextView07=0x7f090022;
        public static final int TextView08=0x7f090023;
        public static final int TextView09=0x7f090016;
        public static final int TextView10=0x7f09001e;
        public static final int TextView42323=0x7f09006d;
        public static final int TextView45=0x7f09006c;
        public static final int ViewFlipper01=0x7f09003b;
        public static final int WebView01=0x7f090056;
        public static final int asd=0x7f09002c;
        public static final int bottomtab1_changepwd=0x7f090009;
        public static final int bottomtab1_changesyset=0x7f09000b;
        public static final int bottomtab1_gohome=0x7f090008;
        public static final int bottomtab1_mybank=0x7f09000a;
        public static final int bottomtab2_glxx=0x7f09000e;
        public static final int bottomtab2_gohome=0x7f09000c;
        public static final int bottomtab2_jcxx=0x7f09000d;
        public static final int bottomtab2_jsxx=0x7f090010;
        public static final int bottomtab2_jyxx=0x7f09000f;
        public static final int bottomtab_ds=0x7f090005;
        public static final int bottomtab_fav=0x7f090006;
        public static final int bottomtab_gohome=0x7f090003;
        public static final int bottomtab_sm=0x7f090004;
        public static final int bottomtab_uc=0x7f090007;
        public static final int cgtCode=0x7f090033;
        public static final int cgtName=0x7f090032;
        public static final int cgtNameH=0x7f090038;
        public static final int cgtPrice=0x7f090034;
        public static final int cgtPriceH=0x7f090039;
        public static final int cgt_demand=0x7f090066;
        public static final int cgt_lmt=0x7f090065;
        public static final int cgt_name=0x7f090025;
        public static final int cgt_num=0x7f090026;
        public static final int cgt_price=0x7f090027;
        public static final int cgt_total=0x7f090028;
        public static final int clearImageButton02=0x7f090024;
        public static final int ddd=0x7f09005b;
        public static final int detail_content=0x7f09002d;
        public static final int detail_title=0x7f09002a;
        public static final int dinggnum=0x7f090042;
        public static final int edit_item_tab_host=0x7f090002;
        public static final int fav=0x7f090035;
        public static final int flagword=0x7f090049;
        public static final int fy=0x7f09005a;
        public static final int helpback=0x7f090060;
        public static final int hint=0x7f090055;
        public static final int isneedtodinggou=0x7f09003f;
        public static final int isnoshowtd=0x7f090064;
        public static final int ivmarttImage=0x7f090001;
        public static final int listView=0x7f09003a;
        public static final int listdetail=0x7f09001b;
        public static final int listmode=0x7f090047;
        public static final int market_addtrolley_image=0x7f09004d;
        public static final int market_addtrolley_num=0x7f09004f;
        public static final int market_addtrolley_showal=0x7f09004e;
        public static final int marketback=0x7f090054;
        public static final int message=0x7f09003d;
        public static final int mview1=0x7f090040;
        public static final int mybntloginout=0x7f09004c;
        public static final int myjynum=0x7f09004a;
        public static final int myordnum=0x7f09004b;
        public static final int nextdate=0x7f090046;
        public static final int notice=0x7f090052;
        public static final int notice_time=0x7f09005f;
        public static final int notice_title=0x7f09005e;
        public static final int notify=0x7f09003c;
        public static final int price=0x7f090044;
        public static final int sm=0x7f090059;
        public static final int submitdinggou=0x7f090048;
        public static final int sv=0x7f09006b;
        public static final int tidailist=0x7f090063;
        public static final int title=0x7f09002b;
        public static final int titlecontent=0x7f09002e;
        public static final int update=0x7f090045;
        public static final int update_webview=0x7f09006e;
        public static final int widget1124=0x7f090000;
        public static final int widget114=0x7f09003e;
        public static final int widget31=0x7f090031;
        public static final int widget61=0x7f090041;
        public static final int widget66=0x7f090043;
    }
    public static final class layout {
        public static final int bank_acc=0x7f030000;
        public static final int bank_acc_data=0x7f030001;
        public static final int bottomtab=0x7f030002;
        public static final int bottomtab_1=0x7f030003;
        public static final int bottomtab_2=0x7f030004;
        public static final int controls_1=0x7f030005;
        public static final int curent_indent=0x7f030006;
        public static final int curent_indent_ada=0x7f030007;
        public static final int detail=0x7f030008;
        public static final int dialog_layout=0x7f030009;
        public static final int fav_list=0x7f03000a;
        public static final int favorites=0x7f03000b;
        public static final int flipper=0x7f03000c;
        public static final int history_indent=0x7f03000d;
        public static final int history_indent_data=0x7f03000e;
        public static final int homepage=0x7f03000f;
        public static final int incoming_message=0x7f030010;
        public static final int incoming_message_panel=0x7f030011;
        public static final int incoming_message_view=0x7f030012;
        public static final int indent_detail=0x7f030013;
        public static final int indent_detail_data=0x7f030014;
        public static final int indent_search=0x7f030015;
        public static final int lasttimeitem=0x7f030016;
        public static final int lasttimelist=0x7f030017;
        public static final int listshelf=0x7f030018;
        public static final int listshelf_tidaipin=0x7f030019;
        public static final int login=0x7f03001a;
        public static final int main=0x7f03001b;
        public static final int market=0x7f03001c;
        public static final int market_addtrolley=0x7f03001d;
        public static final int market_search=0x7f03001e;
        public static final int night_item=0x7f03001f;
        public static final int notice=0x7f030020;
        public static final int notice_category=0x7f030021;
        public static final int notice_category_ada=0x7f030022;
        public static final int notice_detail=0x7f030023;
        public static final int notice_list=0x7f030024;
        public static final int notice_list_ada=0x7f030025;
        public static final int password=0x7f030026;
        public static final int project=0x7f030027;
        public static final int system_setup=0x7f030028;
        public static final int systemhelp=0x7f030029;
        public static final int tidaipin=0x7f03002a;
        public static final int trolley_ada=0x7f03002b;
        public static final int trolley_add_ada=0x7f03002c;
        public static final int trolley_add_layout=0x7f03002d;
        public static final int trolley_instead_ada=0x7f03002e;
        public static final int trolley_instead_layout=0x7f03002f;
        public static final int trolley_layout=0x7f030030;
        public static final int update=0x7f030031;
        public static final int user_information=0x7f030032;
        public static final int user_information_data=0x7f030033;
    }
    public static final class login {
        public static final int asdf=0x7f0c0007;
        public static final int bntlogin=0x7f0c0009;
        public static final int logo=0x7f0c0001;
        public static final int pwd=0x7f0c0005;
        public static final int savepwd=0x7f0c0008;
        public static final int saveuser=0x7f0c0006;
        public static final int tvpwd=0x7f0c0004;
        public static final int tvuid=0x7f0c0000;
        public static final int uid=0x7f0c0003;
        public static final int underlogo=0x7f0c000a;
        public static final int widget42=0x7f0c0002;
    }
    public static final class main {
        public static final int gridview = 0x7f140000;
    }
    public static final class market {
        public static final int LinearLayout01 = 0x7f080005;
        public static final int back = 0x7f080004;
        public static final int hindft = 0x7f080001;
        public static final int hint = 0x7f080002;
        public static final int liner = 0x7f080003;
        public static final int liner23 = 0x7f080000;
    }
    public static final class password {
        public static final int cancel=0x7f160008;
        public static final int confirmPWDText=0x7f160004;
        public static final int confirmPassWord=0x7f160005;
        public static final int message=0x7f160006;
        public static final int newPWDText=0x7f160002;
        public static final int newPassWord=0x7f160003;
        public static final int oldPWDText=0x7f160000;
        public static final int oldPassWord=0x7f160001;
        public static final int submit=0x7f160007;
    }
    public static final class search {
        public static final int search=0x7f150000;
    }
    public static final class string {
        public static final int ChinaUnicomhelp = 0x7f060022;
        public static final int app_name = 0x7f060016;
        public static final int app_title = 0x7f06001a;
        public static final int cancle = 0x7f06003e;
        public static final int ci = 0x7f06003f;
        public static final int controls_1_checkbox_1 = 0x7f060010;
        public static final int controls_1_checkbox_2 = 0x7f060011;
        public static final int controls_1_radiobutton_1 = 0x7f060012;
        public static final int controls_1_radiobutton_2 = 0x7f060013;
        public static final int controls_1_save = 0x7f06000f;
        public static final int controls_1_star = 0x7f060014;
        public static final int custom_notification = 0x7f06002d;
        public static final int custom_notification_button = 0x7f06002e;
        public static final int error_intent = 0x7f06001c;
        public static final int hello = 0x7f060015;
        public static final int help = 0x7f06001f;
        public static final int hnhelp = 0x7f060025;
        public static final int hnshelp = 0x7f060024;
        public static final int jilinhelp = 0x7f060020;
        public static final int loading = 0x7f06001d;
        public static final int loginerr = 0x7f06001e;
        public static final int long_notification = 0x7f060027;
        public static final int mobile = 0x7f060019;
        public static final int normalhelp = 0x7f060021;
        public static final int pwd = 0x7f060018;
        public static final int qhdhelp = 0x7f060023;
        public static final int returns = 0x7f06001b;
        public static final int search_cx = 0x7f060006;
        public static final int search_do = 0x7f060009;
        public static final int search_hint = 0x7f060008;
        public static final int search_invoke = 0x7f06000d;
        public static final int search_jp = 0x7f060002;
        public static final int search_label = 0x7f06000b;
        public static final int search_name = 0x7f060001;
        public static final int search_price = 0x7f060003;
        public static final int search_query_results = 0x7f06000e;
        public static final int search_result = 0x7f06000a;
        public static final int search_seltype = 0x7f060007;
        public static final int search_title = 0x7f060000;
        public static final int search_trademark = 0x7f060005;
        public static final int search_type = 0x7f060004;
        public static final int settings_description = 0x7f06000c;
        public static final int short_bottom_notification = 0x7f060029;
        public static final int short_center_notification = 0x7f06002a;
        public static final int short_left_notification = 0x7f06002b;
        public static final int short_notification = 0x7f060026;
        public static final int short_right_notification = 0x7f06002c;
        public static final int short_top_notification = 0x7f060028;
        public static final int status_bar_notifications_clear = 0x7f060039;
        public static final int status_bar_notifications_default_all = 0x7f06003d;
        public static final int status_bar_notifications_default_sound = 0x7f06003b;
        public static final int status_bar_notifications_default_vibrate = 0x7f06003c;
        public static final int status_bar_notifications_defaults = 0x7f060032;
        public static final int status_bar_notifications_happy = 0x7f060033;
        public static final int status_bar_notifications_happy_message = 0x7f060036;
        public static final int status_bar_notifications_icons_and_marquee = 0x7f060030;
        public static final int status_bar_notifications_icons_only = 0x7f06002f;
        public static final int status_bar_notifications_mood_title = 0x7f06003a;
        public static final int status_bar_notifications_ok = 0x7f060034;
        public static final int status_bar_notifications_ok_message = 0x7f060037;
        public static final int status_bar_notifications_remote_views = 0x7f060031;
        public static final int status_bar_notifications_sad = 0x7f060035;
        public static final int status_bar_notifications_sad_message = 0x7f060038;
        public static final int uid = 0x7f060017;
    }
    public static final class style {
        public static final int biaotitiao=0x7f070009;
        public static final int head=0x7f070001;
        public static final int label=0x7f070005;
        public static final int list=0x7f070002;
        public static final int list1=0x7f070003;
        public static final int list2=0x7f070004;
        public static final int login=0x7f070006;
        public static final int login_edit=0x7f07000c;
        public static final int login_savenameandpwd=0x7f07000d;
        public static final int login_title=0x7f07000b;
        public static final int loginbtn21=0x7f070007;
        public static final int market_biaoti=0x7f07000e;
        public static final int pic=0x7f070008;
        public static final int system_help=0x7f07000a;
        public static final int title=0x7f070000;
    }
    public static final class styleable {
        public static final int[] Gallery1={0x0101004c};
        public static final int Gallery1_android_galleryItemBackground=0;
        public static final int[] Gallery2={0x0101004c};
        public static final int Gallery2_android_galleryItemBackground=0;
        public static final int[] LabelView={0x7f010000,0x7f010001,0x7f010002};
        public static final int LabelView_text=0;
        public static final int LabelView_textColor=1;
        public static final int LabelView_textSize=2;
        public static final int[] TogglePrefAttrs={0x01010094};
        public static final int TogglePrefAttrs_android_preferenceLayoutChild=0;
    }
    public static final class systemSetup {
        public static final int LinearLayout02=0x7f170000;
        public static final int LinearLayout03=0x7f170003;
        public static final int bntback=0x7f170005;
        public static final int bntsubmit=0x7f170004;
        public static final int chk=0x7f170001;
        public static final int isshowimage=0x7f170002;
    }
    public static final class userInformation {
        public static final int title=0x7f190000;
        public static final int titlecontent=0x7f190001;
    }
    public static final class user_information {
        public static final int LinearLayout03=0x7f180002;
        public static final int lable=0x7f180001;
        public static final int liner=0x7f180000;
        public static final int listmode=0x7f180003;
    }
}
