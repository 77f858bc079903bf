package sk.lanrinex.parkourpro.Utils;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

import sk.lanrinex.parkourpro.ParkourPro;

public class MessageUtils {
    private static ParkourPro plugin = ParkourPro.getPlugin();
    private static FileConfiguration messages = plugin.getMessages();

    // Formats the message, falling back to a default value
    public static String getFormattedMessage(String path, String def) {
        // Translates '&' colour codes. If the path is absent, def is used instead.
        return ChatColor.translateAlternateColorCodes('&', messages.get(path, def).toString());
    }

    // Formats the message without a default value
    public static String getFormattedMessage(String path) {
        // An absent path makes get return null, so toString throws here.
        return ChatColor.translateAlternateColorCodes('&', messages.get(path).toString());
    }
}
