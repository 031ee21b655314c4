package com.valrerex.analitics.model;

import java.util.HashMap;

/**
 * Parameters of one custom event, name to value.
 */
public class ParamMap extends HashMap<String, String> {
}
