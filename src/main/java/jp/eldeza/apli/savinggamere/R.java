package jp.eldeza.apli.savinggamere;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int ball1 = 2131165306;
        public static int ball10 = 2131165307;
        public static int ball100 = 2131165308;
        public static int ball5 = 2131165309;
        public static int ball50 = 2131165310;
        public static int ball500 = 2131165311;
        public static int ic_launcher_background = 2131165329;
        public static int ic_launcher_foreground = 2131165330;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int content_main = 2131427357;
        public static int listview = 2131427374;
        public static int main = 2131427380;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034881;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_SavingGameRe = 2131755128;
        public static int Theme_SavingGameRe = 2131755634;

        private style() {
        }
    }

    public static final class id {
        public static int TextView01 = 2131230734;
        public static int webview = 2131231206;

        private id() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
