/*
 * Response of the dislike feedback request, carrying one string value.
 */
package com.meizu.flyme.media.news.lite;

import com.meizu.flyme.media.news.base.BaseNewsResponse;

class DislikeResult extends BaseNewsResponse {
    public String value;
}
