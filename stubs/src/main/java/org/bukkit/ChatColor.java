package org.bukkit;

import java.util.regex.Pattern;

// Stand-in for Bukkit's ChatColor.
public final class ChatColor {
    public static final String RESET = "§r";

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // The code letter keeps its case here, whereas Bukkit lowercases it.
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-Fa-fK-Ok-oRr])", "§");
    }
}
