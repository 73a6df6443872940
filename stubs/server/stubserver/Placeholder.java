/*
 * Stand-in for the app's server (see PalletServer): the art it hands out. Every image is a plain
 * placeholder drawn here at request time, one solid colour per name with the name written on it,
 * never a picture of the real product.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Placeholder {

    /**
     * Sizes by a part of the file name, first match wins; anything else is 300x200. A screen fits
     * a background to the width, so the art it places 640-unit coordinates on is 640 wide and as
     * tall as what stands on it; buttons are as big as the room the screen leaves them.
     */
    private static final Object[][] SIZES = {
            // registration and attribute forms (MemberFragment); "install" itself is last below
            {"install_start", 640, 88}, {"btn_next", 640, 88}, {"tutorial_btn", 280, 88}, {"btn_start", 640, 88},
            {"install_attribute_list_2", 640, 343}, {"install_attribute_list", 640, 455},
            {"install_user_bday", 640, 240}, {"install_user_attribute", 640, 347}, {"install_user_card", 640, 295},
            // settings (SettingFragment, FavoriteChangeFrame); "attribute" itself is last below
            {"setting_pic", 640, 580}, {"setting_profile_icon", 192, 192}, {"setting_icon_arrow", 20, 20},
            {"section_2", 640, 475}, {"section", 640, 325}, {"favtitle", 640, 45}, {"favtxt", 640, 80},
            {"multi_setting", 640, 88}, {"setting_switch_bg", 160, 80}, {"setting_table_header", 640, 80},
            // invitation (IntroduceFragment, SNSDialogFragment)
            {"introduce_sns", 616, 170}, {"recommended_pic", 640, 430},
            {"sns_dialog_frame_fb", 600, 730}, {"sns_dialog_frame", 600, 700}, {"btn_share", 263, 88},
            // history, reservation and timeline
            {"calendar_background", 640, 710}, {"reserve_frame", 576, 167}, {"reserve_label", 380, 60},
            {"add_event_pic", 640, 455}, {"reserve_event_add_cell", 640, 88}, {"reserve_event_add", 640, 461},
            {"reserve_event_remove", 640, 88}, {"add_history_icon_camera", 265, 265},
            {"history_comment", 612, 240}, {"timeline_edit_delete", 280, 88},
            {"howto_reserve", 640, 1136}, {"howto_timeline", 640, 1136},
            // coupons, menu and news lists, shops
            {"coupon_box_pat", 608, 16}, {"coupon_scratch_seal", 608, 430}, {"coupon_scratch_hit", 578, 400},
            {"coupon_expired_stamp", 150, 150}, {"_small", 256, 92}, {"listIcon_arrow", 24, 24},
            {"listIcon", 175, 175}, {"news_list_arrow", 20, 20}, {"news_footer_bg", 640, 88},
            {"menu_header_bg", 640, 190}, {"multi_info", 606, 88},
            {"multi_list_address", 100, 40}, {"multi_list_tel", 100, 40}, {"multi_list_holiday", 100, 40},
            // stamp card sheets, as tall as their lowest row of stamps (StampFragment.set_stamp_pos)
            {"stamp_explain", 640, 88}, {"stampcard_base3_2", 640, 480}, {"stampcard_base3_3", 640, 540},
            {"stampcard_base4_3", 640, 550}, {"stampcard_base4_4", 640, 630}, {"stampcard_base5_5", 640, 610},
            {"stampcard_base5_6", 640, 720}, {"stampcard_base5_8", 640, 920}, {"stampcard_base5_10", 640, 1130},
            // Top's five buttons (TopFragment)
            {"btn_stamp", 320, 213}, {"btn_history", 320, 213}, {"btn_event", 320, 213},
            {"btn_news", 213, 171}, {"btn_reserve", 213, 171}, {"btn_introduce", 213, 171},
            // general
            {"tutorial_0", 640, 1136}, {"home_bg", 640, 1136}, {"bg_wood", 640, 1136},
            {"timeline_bg", 640, 1136}, {"member", 600, 380},
            {"btn", 280, 88}, {"button", 280, 88}, {"controll", 60, 60},
            {"icon", 48, 48}, {"Icon", 48, 48}, {"arrow", 48, 48}, {"star", 48, 48},
            {"circle", 48, 48}, {"point", 48, 48}, {"pager", 8, 8}, {"close", 48, 48},
            {"thumb", 74, 74}, {"no_img", 120, 120}, {"stamp_", 120, 120}, {"calendar_on", 80, 80},
            {"calendar_today", 80, 80}, {"line", 640, 6}, {"shadow", 640, 12},
            {"tab", 320, 80}, {"title", 640, 88},
            {"cell", 640, 88}, {"access_0", 640, 300}, {"choose_shop_0", 300, 120},
            // whole names that others contain
            {"install", 640, 1004}, {"attribute", 640, 400},
    };

    private Placeholder() {
    }

    /** A PNG of the given size in a colour taken from the label, with the label written on it. */
    static byte[] png(String label, int width, int height) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color fill = Color.getHSBColor((label.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        g.setColor(fill);
        g.fillRect(0, 0, width, height);
        try {
            // a machine without fonts still gets the solid colour
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, Math.min(height / 3, 28))));
            g.setColor(Color.BLACK);
            g.drawString(label, 4, Math.min(height - 2, g.getFontMetrics().getAscent() + 2));
        } catch (Throwable ignored) {
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The placeholder for a file of the package: size from its name, the word without "btn_". */
    static byte[] asset(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        for (Object[] size : SIZES) {
            if (name.contains((String) size[0])) {
                return png(name.replace("btn_", ""), (Integer) size[1], (Integer) size[2]);
            }
        }
        return png(name, 300, 200);
    }

    /**
     * The paths of the image package, read from a list of lines "folder/ name name ..." where a
     * name may hold {a,b} groups; each name becomes folder/name.png.
     */
    static List<String> assetPaths(Path list) throws IOException {
        List<String> paths = new ArrayList<>();
        for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            for (int i = 1; i < words.length; i++) {
                for (String name : expand(words[i])) {
                    paths.add(words[0] + name + ".png");
                }
            }
        }
        return paths;
    }

    private static List<String> expand(String word) {
        List<String> out = new ArrayList<>();
        int open = word.indexOf('{');
        if (open < 0) {
            out.add(word);
            return out;
        }
        int close = word.indexOf('}', open);
        for (String choice : word.substring(open + 1, close).split(",", -1)) {
            out.addAll(expand(word.substring(0, open) + choice + word.substring(close + 1)));
        }
        return out;
    }

    /** The whole package as one zip, every path a placeholder. */
    static byte[] zip(List<String> paths) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String path : paths) {
                zip.putNextEntry(new ZipEntry(path));
                zip.write(asset(path));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
