// Served to the templates' web views at /com.tvbcom.tvbfun.appbridge.js.
window.appbridge = window.appbridge || {};
