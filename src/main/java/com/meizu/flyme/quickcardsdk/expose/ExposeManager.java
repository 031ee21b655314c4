/*
 * Keeps one ExposedModel per page source string in a process-wide singleton, recording for each
 * package whether it has had normal or core exposure. A page must be registered first. Every other
 * call looks up the page's model and does nothing, or returns false, when the page is unknown.
 * clearPage empties the model but leaves the page registered, so later adds and sets still take
 * effect.
 */
package com.meizu.flyme.quickcardsdk.expose;

import com.meizu.flyme.quickcardsdk.models.ExposedModel;

import java.util.HashMap;
import java.util.Map;

public class ExposeManager {
    private Map<String, ExposedModel> models;

    private ExposeManager() {
        models = new HashMap<>();
    }

    /**
     * Holder is initialized on the first getInstance call, so the instance is created lazily, and
     * class initialization creates it only once.
     */
    private static class Holder {
        private static ExposeManager INSTANCE = new ExposeManager();
    }

    public static ExposeManager getInstance() {
        return Holder.INSTANCE;
    }

    public void registerPage(String pageSource) {
        // Registering a page again keeps its existing model and everything recorded in it.
        if (!models.containsKey(pageSource)) {
            ExposedModel model = new ExposedModel();
            models.put(pageSource, model);
        }
    }

    public void addPackage(String pageSource, String pkg) {
        ExposedModel model = models.get(pageSource);
        if (model != null) {
            model.addPkg(pkg);
        }
    }

    public boolean isNormalExposed(String pageSource, String pkg) {
        ExposedModel model = models.get(pageSource);
        if (model != null) {
            return model.isNormalExposed(pkg);
        }
        return false;
    }

    public boolean isCoreExposed(String pageSource, String pkg) {
        ExposedModel model = models.get(pageSource);
        if (model != null) {
            return model.isCoreExposed(pkg);
        }
        return false;
    }

    public void setNormalExposed(String pageSource, String pkg, boolean normal) {
        ExposedModel model = models.get(pageSource);
        if (model != null) {
            model.setNormalExposed(pkg, normal);
        }
    }

    public void setCoreExposed(String pageSource, String pkg, boolean core) {
        ExposedModel model = models.get(pageSource);
        if (model != null) {
            model.setCoreExposed(pkg, core);
        }
    }

    /**
     * Only the model's contents are cleared; the map entry stays, so no new registerPage call is
     * needed.
     */
    public void clearPage(String pageSource) {
        ExposedModel model = models.get(pageSource);
        if (model != null) {
            model.clear();
        }
    }
}
