// DarkChess web board: the live board (open.html, enter.html) and the record replay (history.html).
// Squares: columns a-d, rows 1-8, cell index (row - 1) * 4 + column.
// Cells: K G M R N C P red, k g m r n c p black, X hidden, '-' empty.

var PIECE = {K: '帥', G: '仕', M: '相', R: '俥', N: '傌', C: '炮', P: '兵',
	k: '將', g: '士', m: '象', r: '車', n: '馬', c: '砲', p: '卒'};
var COLS = 'abcd';

document.head.insertAdjacentHTML('beforeend', '<style>' +
	'body{font-family:sans-serif;margin:12px;background:#f4f1ea}' +
	'#main{display:flex;gap:24px;align-items:flex-start}' +
	'table.board{border-collapse:collapse;background:#e8c98f}' +
	'table.board td{width:58px;height:58px;border:1px solid #8a6a3a;text-align:center;padding:0}' +
	'table.board td.lab{border:none;background:#f4f1ea;width:22px;height:22px;color:#555}' +
	'td.hidden{background:#3b3b3b}' +
	'td.last{background:#f3e27a}' +
	'td.sel{outline:3px solid #1a6fd1;outline-offset:-3px}' +
	'.piece{display:inline-block;width:46px;height:46px;line-height:46px;border-radius:50%;background:#fdf6e3;' +
	'border:2px solid #555;font-size:28px}' +
	'.red{color:#c00;border-color:#c00}.black{color:#111}' +
	'#side div{margin:6px 0}#side button{margin-right:6px}' +
	'#ask{background:#ffe9a8;padding:6px;display:none}' +
	'#status{font-weight:bold}#result{color:#a00;font-weight:bold}' +
	'#log{margin-top:12px;height:160px;overflow:auto;background:#fff;border:1px solid #aaa;' +
	'font:12px monospace;padding:4px;white-space:pre}' +
	'</style>');

function cellOf(sq) { return (parseInt(sq.substring(1)) - 1) * 4 + COLS.indexOf(sq.charAt(0)); }
function squareOf(i) { return COLS.charAt(i % 4) + (Math.floor(i / 4) + 1); }
function isRed(c) { return c >= 'A' && c <= 'Z' && c != 'X'; }
function isPiece(c) { return c != 'X' && c != '-'; }

// one step on the cells: "a1(K)" reveals, "a1-b1" moves (a take just replaces)
function applyStep(cells, step) {
	if (step.charAt(2) == '(') {
		cells[cellOf(step)] = step.charAt(3);
	} else {
		var ft = step.split('-');
		cells[cellOf(ft[1])] = cells[cellOf(ft[0])];
		cells[cellOf(ft[0])] = '-';
	}
}

// squares a step touched, to mark the last one
function stepCells(step) {
	if (!step) return [];
	if (step.charAt(2) == '(') return [cellOf(step)];
	return step.split('-').map(cellOf);
}

// player 1's colour ("red"/"black") from the first flip of the steps, or ""
function firstColour(steps) {
	for (var i = 0; i < steps.length; i++) {
		if (steps[i].charAt(2) != '(') continue;
		var red = isRed(steps[i].charAt(3));
		if (i % 2 == 1) red = !red;
		return red ? 'red' : 'black';
	}
	return '';
}

// the board as a table, row 8 on top; opt.sel, opt.last (cells), opt.click(i)
function drawBoard(el, cells, opt) {
	var h = '<table class="board">';
	for (var row = 8; row >= 1; row--) {
		h += '<tr><td class="lab">' + row + '</td>';
		for (var col = 0; col < 4; col++) {
			var i = (row - 1) * 4 + col, c = cells[i], cls = [];
			if (c == 'X') cls.push('hidden');
			else if (opt.last && opt.last.indexOf(i) >= 0) cls.push('last');
			if (opt.sel === i) cls.push('sel');
			h += '<td data-i="' + i + '" class="' + cls.join(' ') + '" title="' + squareOf(i) + '">';
			if (isPiece(c))
				h += '<span class="piece ' + (isRed(c) ? 'red' : 'black') + '">' + (PIECE[c] || c) + '</span>';
			h += '</td>';
		}
		h += '</tr>';
	}
	h += '<tr><td class="lab"></td>';
	for (var col = 0; col < 4; col++) h += '<td class="lab">' + COLS.charAt(col) + '</td>';
	el.innerHTML = h + '</tr></table>';
	if (opt.click) el.querySelectorAll('td[data-i]').forEach(function (td) {
		td.onclick = function () { opt.click(parseInt(td.getAttribute('data-i'))); };
	});
}

function allHidden() { var a = []; for (var i = 0; i < 32; i++) a.push('X'); return a; }
function clock(ms) {
	ms = Math.max(0, parseInt(ms) || 0);
	var s = Math.floor(ms / 1000);
	return Math.floor(s / 60) + ':' + ('0' + s % 60).slice(-2);
}
function $(id) { return document.getElementById(id); }
function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }

// ---------- live board ----------

function liveBoard() {
	document.body.insertAdjacentHTML('beforeend',
		'<div id="main"><div id="board"></div><div id="side">' +
		'<div id="p1"></div><div id="p2"></div><div id="info"></div>' +
		'<div id="status">Connecting...</div><div id="result"></div>' +
		'<div id="ask">The opponent offers a draw. <button id="yes">Accept</button><button id="no">Decline</button></div>' +
		'<div><button id="resign">Resign</button><button id="draw">Draw</button><button id="abort">Abort</button></div>' +
		'<div><button id="undo">Undo</button><input id="undoN" type="number" min="1" value="1" style="width:50px"> steps</div>' +
		'</div></div><div id="log"></div>');

	var S = {cells: allHidden(), steps: [], names: ['', ''], left: [0, 0], noEatFlip: 0, stepTime: '',
		colour: 'unknown', myTurn: false, offered: false, canUndo: false, sel: -1};
	var params = new URLSearchParams(location.search);
	var ws = new WebSocket('ws://' + location.hostname + ':' + params.get('ws'));

	function log(s) { var l = $('log'); l.textContent += s + '\n'; l.scrollTop = l.scrollHeight; }
	function send(s) { log('> ' + s); ws.send(s); }
	function status(s) { $('status').textContent = s; }

	function mine(c) {
		return isPiece(c) && (S.colour == 'unknown' || (S.colour == 'red') == isRed(c));
	}

	function click(i) {
		if (!S.myTurn) return;
		var c = S.cells[i];
		if (c == 'X') {
			send('flip ' + squareOf(i));
			S.myTurn = false;
		} else if (mine(c)) {
			S.sel = (S.sel == i) ? -1 : i;
		} else if (S.sel >= 0) {
			send('move ' + squareOf(S.sel) + '-' + squareOf(i));
			S.myTurn = false;
		}
		if (!S.myTurn) { S.sel = -1; status('Waiting'); }
		show();
	}

	function show() {
		drawBoard($('board'), S.cells, {sel: S.sel, last: stepCells(S.steps[S.steps.length - 1]), click: click});
		var c1 = firstColour(S.steps), c2 = c1 ? (c1 == 'red' ? 'black' : 'red') : '';
		var next = S.steps.length % 2;
		$('p1').innerHTML = (next == 0 ? '&#9654; ' : '') + '1: <b>' + esc(S.names[0]) + '</b> ' + c1 + ' &nbsp; ' + clock(S.left[0]);
		$('p2').innerHTML = (next == 1 ? '&#9654; ' : '') + '2: <b>' + esc(S.names[1]) + '</b> ' + c2 + ' &nbsp; ' + clock(S.left[1]);
		$('info').textContent = 'Steps ' + S.steps.length + ', no eat/flip ' + S.noEatFlip +
			(S.stepTime !== '' ? ', last step ' + (S.stepTime / 1000).toFixed(1) + ' s' : '');
		var turn = S.myTurn && !S.offered;
		$('resign').disabled = $('draw').disabled = $('abort').disabled = !turn;
		$('undo').disabled = !S.canUndo;
	}

	function reset() {
		S.cells = allHidden(); S.steps = []; S.noEatFlip = 0; S.stepTime = '';
		S.myTurn = false; S.offered = false; S.canUndo = false; S.sel = -1;
		$('result').textContent = ''; $('ask').style.display = 'none';
	}

	ws.onopen = function () { status('Connected'); };
	ws.onclose = function () { status('Disconnected'); S.myTurn = false; show(); };
	addEventListener('pagehide', function () { ws.close(); }); // leaving the page drops the board
	ws.onmessage = function (e) {
		var m = String(e.data), a = m.split(' ');
		log('< ' + m);
		if (/^\d/.test(m)) { // start line: n, n x (step, time, total), 0, left1, left2
			var f = m.split(','), n = parseInt(f[0]);
			reset();
			for (var i = 0; i < n; i++) {
				applyStep(S.cells, f[1 + 3 * i]);
				S.steps.push(f[1 + 3 * i]);
			}
			S.left = [f[2 + 3 * n], f[3 + 3 * n]];
		} else if (a[0] == 'players') {
			S.names = [a[1], a[2]];
		} else if ((a[0] == 'move' || a[0] == 'flip') && a.length > 5) {
			S.left[S.steps.length % 2] = a[5];
			applyStep(S.cells, a[1]);
			S.steps.push(a[1]);
			S.noEatFlip = a[2]; S.stepTime = a[3]; S.sel = -1;
		} else if (a[0] == 'reset_board') {
			reset();
			status('');
		} else if (a[0] == 'result') {
			$('result').textContent = m.substring(7);
			S.myTurn = false; S.canUndo = false; S.sel = -1;
			status('Game over');
		} else if (a[0] == 'genmove') {
			S.colour = a[1]; S.myTurn = true; S.offered = false;
			status('Your turn (' + a[1] + ')');
		} else if (m == 'drawOffer') {
			$('ask').style.display = 'block';
		} else if (a[0] == 'drawOffer') {
			status(a[1] == '1' ? 'Draw accepted' : 'Draw refused');
		} else if (a[0] == 'abort') {
			if (a[1] == '1') { S.myTurn = false; S.canUndo = true; status('Aborted: undo how many steps?'); }
			else { S.myTurn = true; status('Abort refused, your turn'); }
		} else if (a[0] == 'undo') {
			S.canUndo = a[1] != '1';
			status(a[1] == '1' ? 'Undone' : 'Undo refused, try another count');
		}
		show();
	};

	$('yes').onclick = function () { send('drawOffer 1'); $('ask').style.display = 'none'; };
	$('no').onclick = function () { send('drawOffer 0'); $('ask').style.display = 'none'; };
	$('resign').onclick = function () {
		if (!confirm('Resign this game?')) return;
		send('resign'); S.myTurn = false; status('Resigned'); show();
	};
	$('draw').onclick = function () { send('drawOffer'); S.offered = true; status('Draw offered, still your move'); show(); };
	$('abort').onclick = function () { send('abort'); S.myTurn = false; status('Abort asked'); show(); };
	$('undo').onclick = function () { send('undo ' + (parseInt($('undoN').value) || 1)); S.canUndo = false; show(); };
	show();
}

// ---------- history page ----------

// a record text (a "<n> <result>.txt" file or a temp file) -> {date, names, cells, first, time, steps, result}
function parseRecord(text) {
	var star = text.split(/\r?\n/).filter(function (l) { return l.indexOf('* ') == 0; });
	if (star.length < 11) throw new Error('not a record file');
	var r = {date: star[0].substring(2), names: star[1].substring(2), cells: [], steps: [], result: ''};
	for (var row = 0; row < 8; row++) {
		var t = star[3 + row].split(' ');
		for (var j = 1; j <= 4; j++) r.cells.push(t[j]);
	}
	for (var k = 11; k < star.length; k++) {
		var t = star[k].split(' ');
		if (t[1] == 'Comment') break; // the program output after it is no record
		if (t[1] == 'first') r.first = t[2];
		else if (t[1] == 'time') r.time = t[2];
		else if (t[1] == 'Result') r.result = t.slice(2).join(' ');
		else if (/^\d+\.$/.test(t[1])) r.steps = r.steps.concat(t.slice(2).filter(Boolean));
	}
	return r;
}

function historyBoard() {
	document.body.insertAdjacentHTML('beforeend',
		'<div style="margin-bottom:10px"><input type="file" id="file" accept=".txt"></div>' +
		'<div id="main"><div id="board"></div><div id="side">' +
		'<div id="players"></div><div id="meta"></div><div id="result"></div>' +
		'<div><button id="first">First</button><button id="prev">Prev</button>' +
		'<button id="next">Next</button><button id="last">Last</button></div>' +
		'<div id="status">Choose a record file.</div></div></div>');

	var rec = null, at = 0;

	function show() {
		var cells = rec ? rec.cells.slice() : allHidden();
		for (var i = 0; rec && i < at; i++) applyStep(cells, rec.steps[i]);
		drawBoard($('board'), cells, {last: rec && at > 0 ? stepCells(rec.steps[at - 1]) : []});
		if (!rec) return;
		$('players').innerHTML = '<b>' + esc(rec.names) + '</b>';
		$('meta').textContent = rec.date + ', time ' + rec.time + ' s';
		$('result').textContent = rec.result;
		$('status').textContent = 'Step ' + at + ' / ' + rec.steps.length + (at > 0 ? ': ' + rec.steps[at - 1] : '');
	}
	function go(n) { if (rec) { at = Math.max(0, Math.min(rec.steps.length, n)); show(); } }

	$('file').onchange = function () {
		var f = this.files[0];
		if (!f) return;
		var rd = new FileReader();
		rd.onload = function () {
			try { rec = parseRecord(rd.result); at = 0; show(); }
			catch (e) { rec = null; show(); $('status').textContent = f.name + ': ' + e.message; }
		};
		rd.readAsText(f);
	};
	$('first').onclick = function () { go(0); };
	$('prev').onclick = function () { go(at - 1); };
	$('next').onclick = function () { go(at + 1); };
	$('last').onclick = function () { go(rec ? rec.steps.length : 0); };
	show();
}
