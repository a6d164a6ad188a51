// Fills the page's placeholders: PrivacyActivity calls these once the page has loaded.
function fill(name, value) {
    var spots = document.getElementsByClassName(name);
    for (var i = 0; i < spots.length; i++) spots[i].textContent = value;
}
function setCompany(value) { fill('company', value); }
function textModify(value) { fill('app', value); }
function setQQ(value) { fill('contact', value); }
function setVipContent(value) { fill('vip', value); }
function setqq(value) { fill('qq', value); }
