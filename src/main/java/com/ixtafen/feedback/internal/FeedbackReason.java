/*
 * Holds the feedback menu as a three-level tree: a reason with scenes, each scene with subtypes,
 * and localized descriptions at every level. The controller uses the ids as the feedback type and
 * the boolean flags to choose between the submit step, an immediate finish or the in-app dialog.
 * The description maps are raw; the controller passes them with its locale list to Helper.getText
 * for button labels.
 */
package com.ixtafen.feedback.internal;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackReason {
    private final Map descriptions = new ArrayMap<>();
    private final List<Scene> scenes = new ArrayList<>();
    private final String id;
    private final boolean required;

    FeedbackReason(String id, boolean required) {
        this.id = id;
        this.required = required;
    }

    /**
     * True only for one fixed id, the same id the controller checks on subtypes to open
     * FeedbackInAppDialog.
     */
    public boolean isInAppReason() {
        return "xd45kd8jfn661jqa".equals(id);
    }

    Map getDescriptions() {
        return descriptions;
    }

    List<Scene> getScenes() {
        return scenes;
    }

    String getId() {
        return id;
    }

    /**
     * True only with no scenes and required false; any scene makes it false.
     */
    public boolean isTerminal() {
        return scenes.isEmpty() && !required;
    }

    @Override
    public String toString() {
        return "FeedbackReason{" +
            "id=" + id +
            ", descriptions=" + descriptions +
            ", scenes=" + scenes +
            '}';
    }

    public boolean isRequired() {
        return required;
    }

    final static class Scene {
        private final Map descriptions = new ArrayMap<>();
        private final List<Subtype> subtypes = new ArrayList<>();
        private final String id;
        /**
         * When set, picking this scene skips the subtype list and opens the submit step directly.
         */
        private final boolean flagged;

        Scene(String id, boolean flagged) {
            this.id = id;
            this.flagged = flagged;
        }

        Map getDescriptions() {
            return descriptions;
        }

        List<Subtype> getSubtypes() {
            return subtypes;
        }

        public String getId() {
            return id;
        }

        public boolean isFlagged() {
            return flagged;
        }

        @Override
        public String toString() {
            return "Scene{" +
                "id=" + id +
                ", descriptions=" + descriptions +
                ", subtypes=" + subtypes +
                '}';
        }

        /**
         * Subtypes under this one fixed scene id always open the submit step, whatever their
         * terminal flag.
         */
        public boolean isSpecialScene() {
            return "i75prmjxx42t7mya".equals(id);
        }
    }

    final static class Subtype {
        private final Map descriptions = new ArrayMap<>();
        private final String id;
        /**
         * Also becomes the detailed flag on the content, so a terminal subtype leads to the submit
         * step and to description and attachments being sent.
         */
        private final boolean terminal;

        Subtype(String id, boolean terminal) {
            this.id = id;
            this.terminal = terminal;
        }

        Map getDescriptions() {
            return descriptions;
        }

        public boolean isTerminal() {
            return terminal;
        }

        String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Subtype{" +
                "id=" + id +
                ", descriptions=" + descriptions +
                '}';
        }
    }
}
