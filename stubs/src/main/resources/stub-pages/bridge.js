// The stand-in pages' side of the SDK's JS bridge: NativeApp.prompt(json) sends
// {"interface", "args", "callbackId"}; the SDK answers through NativeApp.onCallback(id, jsonText).
var Bridge = (function () {
    var nextId = 1;
    var pending = {};

    function onCallback(id, text) {
        var done = pending[id];
        delete pending[id];
        var result;
        try {
            result = JSON.parse(text);
        } catch (e) {
            result = {raw: text};
        }
        if (done) {
            done(result);
        }
    }

    if (window.NativeApp) {
        window.NativeApp.onCallback = onCallback;
    }

    function call(name, args, done) {
        if (!window.NativeApp) {
            show('status', 'NativeApp is not here: open this page in the SDK');
            return;
        }
        var id = nextId++;
        if (done) {
            pending[id] = done;
        }
        window.NativeApp.prompt(JSON.stringify({"interface": name, "args": args || {}, "callbackId": id}));
    }

    return {
        userInfo: function (done) { call('msg_user_info_get', {}, done); },
        roleData: function (done) { call('msg_reward_info_get', {}, done); },
        request: function (data, done) { call('msg_reward_service_request', {service: '{serviceCode}', data: data}, done); },
        report: function (bizId, bizType, bizResult) {
            call('msg_reward_report', {bizId: bizId, bizType: bizType, bizResult: bizResult});
        },
        close: function () { call('msg_reward_webview_close', {}); }
    };
})();

function show(id, value) {
    document.getElementById(id).textContent = typeof value === 'string' ? value : JSON.stringify(value, null, 2);
}

// Every page shows who the SDK says the player is.
window.addEventListener('load', function () {
    Bridge.userInfo(function (result) { show('user', result); });
});
