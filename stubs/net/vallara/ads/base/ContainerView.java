package net.vallara.ads.base;

/**
 * Stand-in for the ad framework's native-ad container. Only its builder is used: it names the
 * layout of a banner and the ids of the views inside it that an ad fills.
 */
public class ContainerView {

    public static class a_2 {
        final int layoutId;
        int titleId, actionId, choiceId, iconId, primaryId, contentId;

        public a_2(int layoutId) {
            this.layoutId = layoutId;
        }

        public a_2 a(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public a_2 b(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public a_2 c(int choiceId) {
            this.choiceId = choiceId;
            return this;
        }

        public a_2 d(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public a_2 e(int primaryId) {
            this.primaryId = primaryId;
            return this;
        }

        public a_2 f(int contentId) {
            this.contentId = contentId;
            return this;
        }
    }
}
