// Reader mode: hands the page's main text block back to the app.
(function () {
    var best = document.body, bestLen = 0;
    var nodes = document.querySelectorAll('article, main, div, section');
    for (var i = 0; i < nodes.length; i++) {
        var len = (nodes[i].innerText || '').length;
        var paras = nodes[i].getElementsByTagName('p').length;
        if (paras > 0 && len > bestLen) { best = nodes[i]; bestLen = len; }
    }
    if (best) {
        assistant_send_back_result.sendResult(best.innerHTML);
    }
})();
