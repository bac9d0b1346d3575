document.title = 'preloaded';
