(function () {
    var best = null, bestArea = 0;
    var imgs = document.getElementsByTagName('img');
    for (var i = 0; i < imgs.length; i++) {
        var area = imgs[i].naturalWidth * imgs[i].naturalHeight;
        if (imgs[i].src && imgs[i].src.indexOf('http') === 0 && area > bestArea) {
            best = imgs[i].src;
            bestArea = area;
        }
    }
    var h1 = document.getElementsByTagName('h1');
    var title = h1.length > 0 ? h1[0].innerText : null;
    window.assistant_send_back_result.sendResult(best || 'none', title || 'none');
})();
