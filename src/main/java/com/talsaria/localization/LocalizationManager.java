/*
 * Holds the app's current language and its translation table. The table is loaded from a CSV in
 * the app files directory, with keys in column 0 and one language per column after that. One
 * lazily created instance listens for the language_changed event and then reloads: it picks a
 * language from the saved code, the device language or English, and reads that language's column.
 * Until a reload succeeds, translate returns the caller's default, and saveLanguage only persists
 * a code that the next reload applies.
 */
package com.talsaria.localization;

import android.text.TextUtils;

import com.talsaria.analytics.ErrorLogger;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizationManager {

    /**
     * volatile, so that the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile LocalizationManager instance;

    private Map<String, String> translations;
    private Language language;
    /**
     * Remote flags from AutopilotCache, read once per instance and then reused, so later changes
     * are not seen by this instance.
     */
    private Boolean autoLanguageCache;
    private Boolean manualLanguageCache;
    /**
     * False during a reload and after a failed load; translate ignores the table while it is
     * false.
     */
    private boolean loaded = false;
    private final String topicName = "topic-74jaf02y9";
    private final String manualSetKey = "multi_language_set";
    private final String autoSwitchKey = "multi_language_auto";
    private final String storageName = "Key_Language_Storage";
    private final String languageKey = "Key_App_Language";

    private EventObserver languageChangeListener = new EventObserver() {
        @Override
        public void onReceive(String s, EventParams eventParams) {
            reload();
        }
    };

    public static LocalizationManager getInstance() {
        if (instance == null) {
            synchronized (LocalizationManager.class) {
                if (instance == null) {
                    instance = new LocalizationManager();
                }
            }
        }
        return instance;
    }

    private LocalizationManager() {
        translations = new HashMap<>();
        // The observer stays registered for the instance's lifetime; the constructor itself loads
        // no translations.
        com.tormerio.commons.events.EventManager.addObserver("language_changed", languageChangeListener);
    }

    public synchronized void reload() {
        // loaded is cleared first so translate returns defaults while the table is rewritten.
        // applyLanguage must come before loadTranslations because the value column depends on the
        // chosen language.
        loaded = false;
        applyLanguage();
        loadTranslations();
    }

    private boolean isAutoLanguage() {
        if (autoLanguageCache == null) {
            autoLanguageCache = AutopilotCache.getInstance().getBoolean(topicName,
                                                                        autoSwitchKey,
                                                                        false,
                                                                        AutopilotCache.CachePolicy.LifeTime);
        }
        return autoLanguageCache;
    }

    public boolean isManualLanguageSet() {
        if (manualLanguageCache == null) {
            manualLanguageCache = AutopilotCache.getInstance().getBoolean(topicName,
                                                                          manualSetKey,
                                                                          false,
                                                                          AutopilotCache.CachePolicy.LifeTime);
        }
        return manualLanguageCache;
    }


    public String translate(String key, String defaultValue) {
        if (loaded && translations.containsKey(key)) {
            return translations.get(key);
        } else {
            return defaultValue;
        }
    }

    private void loadTranslations() {
        try {
            Map<String, String> csvKVMap = FileUtils.readCsvAsMap(getCsvPath(), getKeyColumn(), getValueColumn(),
                                                                  "UTF-8");

            for (String key : csvKVMap.keySet()) {
                if (csvKVMap.containsKey(key)) {
                    // Each '|' in a value is turned into ',' in the stored translation.
                    translations.put(key, csvKVMap.get(key).replace("|", ","));
                }
            }
            loaded = true;
        } catch (Exception e) {
            // On failure, loaded stays false and every translate call returns its default; the
            // exception message is appended straight onto the error tag.
            ErrorLogger.logException("read_content_localized_failed" + e.getMessage());
        }
    }

    private int getKeyColumn() {
        return 0;
    }

    private int getValueColumn() {
        // The column index equals the enum id; e.g. Spanish reads column 6 and English reads
        // column 3.
        return language.id;
    }

    private void applyLanguage() {
        String savedLanguageCode = getSavedLanguage();
        // A saved code wins; otherwise the device language is used when the auto-language flag is
        // on, and English when it is off.
        if (TextUtils.isEmpty(savedLanguageCode)) {
            if (isAutoLanguage()) {
                savedLanguageCode = Locale.getDefault().getLanguage();
            } else {
                savedLanguageCode = Language.English.code;
            }
        }
        setLanguageInternal(Language.fromCode(savedLanguageCode));
    }

    public enum Language {

        Chinese("Chinese", "简体中文", "zh", 2),
        English("English", "English", "en", 3),
        Russia("Russia", "русский", "ru", 4),
        Portuguese("Portuguese", "Português", "pt", 5),
        Spanish("Spanish", "Español", "es", 6),
        Turkish("Turkish", "Türk dili", "tr", 7),
        Vietnamese("Vietnamese", "Tiếng việt", "vi", 8),
        Japanese("Japanese", "日本語", "ja", 9);


        public String nativeName;   // 本地语言显示名字
        public String englishName;  // 英文显示名字
        public String code;         // 语言码
        /**
         * CSV column index that holds this language's translations.
         */
        public int id;

        Language(String englishName, String nativeName, String code, int id) {
            this.englishName = englishName;
            this.nativeName = nativeName;
            this.code = code;
            this.id = id;
        }

        public static Language fromCode(String to) {
            // Returns the first constant, in declaration order, whose code appears anywhere in the
            // string: "pt-BR" gives Portuguese, while "fr" or an empty string gives English.
            if (!TextUtils.isEmpty(to)) {
                for (Language languageCode : Language.values()) {
                    if (to.contains(languageCode.code)) {
                        return languageCode;
                    }
                }
            }
            return English;
        }
    }

    public Language getLanguage2() {
        return language;
    }

    private void setLanguageInternal(Language newLanguage) {
        language = newLanguage;
    }

    private String getCsvPath() {
        return com.tormerio.app.framework.AppContext.getContext().getFilesDir() + "/resource/ContentLocalized/ContentLocalized.csv";
    }

    public boolean isChinese() {
        if (language == Language.Chinese) {
            return true;
        }
        return false;
    }

    public Locale getLocale() {
        // Depends only on the auto-language flag, not on the saved or chosen language.
        if (isAutoLanguage()) {
            return Locale.getDefault();
        } else {
            return Locale.ENGLISH;
        }
    }

    public String getSavedLanguage() {
        return SharedPrefsUtil.getStringInPrefs(storageName, languageKey, "");
    }

    /**
     * Only persists the code; translations change at the next reload, for example when
     * language_changed fires.
     */
    public synchronized void saveLanguage(String language) {
        SharedPrefsUtil.putStringInPrefs(storageName, languageKey, language);
    }

}
