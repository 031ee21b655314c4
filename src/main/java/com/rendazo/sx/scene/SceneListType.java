/*
 * Gson type token that captures List<SceneService>, so generic deserialization keeps the list's
 * element type.
 */
package com.rendazo.sx.scene;

import com.google.gson.reflect.TypeToken;
import com.rendazo.sx.suixing.SceneService;

import java.util.List;

final class SceneListType extends TypeToken<List<SceneService>> {
}
