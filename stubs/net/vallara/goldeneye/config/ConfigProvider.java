package net.vallara.goldeneye.config;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's remote config source of the ad framework, read through AppConfig by
 * path. Nothing in this build sets a provider, so AppConfig answers its defaults.
 */
public interface ConfigProvider {
    float getFloat(float def, String... path);

    int getInt(int def, String... path);

    boolean getBoolean(boolean def, String... path);

    String getString(String def, String... path);

    List<?> getList(String... path);

    Map<String, ?> getMap(String... path);

    void setValue(String path, Object value);

    void setEnabled(boolean enabled);

    void addListener(ConfigListener listener);
}
