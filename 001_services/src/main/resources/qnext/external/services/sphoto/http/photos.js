// The web client of the photo sharing zone: album list, thumbnails, reduced view and downloads,
// over the zone's JSONP requests.
var requests = 0;

function jsonp(path, handler) {
  var name = 'photosCallback' + (requests++);
  window[name] = function (data) { delete window[name]; handler(data); };
  var script = document.createElement('script');
  script.src = 'json/' + path + (path.indexOf('?') < 0 ? '?' : '&') + 'callback=' + name;
  document.body.appendChild(script);
}

function showAlbums() {
  jsonp('getalbums', function (data) {
    var list = document.getElementById('albums');
    list.innerHTML = '';
    for (var i = 0; i < data.albums.length; i++) {
      var a = document.createElement('a');
      a.textContent = data.albums[i].name + ' (' + data.albums[i].size + ')';
      a.onclick = (function (name) { return function () { showAlbum(name); }; })(data.albums[i].name);
      list.appendChild(a);
    }
  });
}

function showAlbum(name) {
  jsonp('getalbum?name=' + encodeURIComponent(name), function (data) {
    var list = document.getElementById('photos');
    list.innerHTML = '';
    for (var i = 0; i < data.photos.length; i++) {
      var img = document.createElement('img');
      img.src = data.photos[i].duid + '/thumb.jpg';
      img.title = data.photos[i].name;
      img.onclick = (function (duid) { return function () { showPhoto(duid); }; })(data.photos[i].duid);
      list.appendChild(img);
    }
  });
}

function showPhoto(duid) {
  var viewer = document.getElementById('viewer');
  viewer.innerHTML = '<img src="' + duid + '/REDUCED.JPG?sizeX=1024&sizeY=768"><br>'
    + '<a href="?download=true&photoId=' + duid + '">Download</a> '
    + '<a href="?download=true&originals=true&photoId=' + duid + '">Download original</a>';
}
