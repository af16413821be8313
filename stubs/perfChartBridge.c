/*
 * Stand-in for perfChartBridge, the native chart renderer behind chartengine.ChartEngineBridge.
 *
 * chartInit makes a chart (400 x 300 pixels, white background and wall, grids off, light grey
 * grid colour, PNG) whose setters and add calls record their values on it. chartRender draws the
 * chart into an RGB raster and returns it as PNG (signature, IHDR, one zlib IDAT, IEND; 8-bit RGB)
 * or, when the stream export format is "bmp" (any case), as a 24-bit BMP; other names give PNG.
 * Width and height are used between 1 and 8192. Handle 0 and freed handles do nothing; render
 * then returns null and chartGetXMLDataPointCoords an empty array.
 *
 * What it draws, in this order:
 * - the background colour;
 * - the plot area of the upper chart and, under it, that of the lower chart when a series has
 *   the position 'l' (any other position is the upper chart), each in the wall colour or, when
 *   active, in the back-wall gradient: start, middle and end colour; a direction naming left,
 *   right or horiz runs across, from the side named first (left by default), any other runs
 *   down, from the top unless bottom is named before top;
 * - the grid lines that are on, in their colours, behind the series or in front of them as set:
 *   horizontal ones at the value-axis steps (1, 2 or 5 times a power of ten, about five; powers of
 *   ten when logarithmic), vertical ones at every name-range-th point (about ten when unset);
 * - the series, each in its colour. Value lists split on ';', ',' or blanks; a word that is not a
 *   number, or an empty field between two ';' or ',', leaves a gap. Value i of a series sits at
 *   point i + offset; points are spread evenly over the number of points, else over the longest
 *   series. line and stairLine are lines of the series width; bar, bdlBar and candle are bars side
 *   by side, stackedBar and stackedBdlBar bars stacked on each other; hBar horizontal bars, one row
 *   a point; area and stairArea are filled down to the base line (0, or the nearest axis end); pie
 *   wedges clockwise from twelve o'clock in the pie colours (cycled; when none are set the series
 *   colour and the ordinals after it). Other type names are not drawn.
 * - the vertical lines across both charts and the horizontal and custom lines on the upper chart,
 *   at their axis values (x: point index from 0; y: value), solid in their colours and widths.
 * The value axis of each chart runs from its set minimum to its set maximum, else over the data
 * and 0; when the scale is "logarithmic" it is logarithmic, and values <= 0 are gaps there.
 *
 * Ignored (the natives take their arguments and keep nothing): all text (chartSetXTitle,
 * chartSetYTitle, chartSetNames, chartSetNames2 with its angle, chartSetLegend,
 * chartSetLegendItemCount, chartAddLegendItem, chartSetLabelFontSize, chartSetTitleFontSize),
 * chartSetView3D, the series counts (chartSetUpperSeries, chartSetLowerSeries), chartSetLineCount,
 * line styles (chartSetHorizontalGridLineStyle, chartSetVerticalGridLineStyle and each line's style:
 * every line is solid), and of a series its border, fill pattern and transparency and the per-value
 * colours and options of chartAddSeriesEx.
 *
 * With chartSetExportXMLDataPointCoords(true) each render also writes a small XML document giving,
 * for each drawn series, each drawn point's index, value and pixel position (a line point, the top
 * of a bar, the end of a horizontal bar, the middle of a wedge at half radius); it is what
 * chartGetXMLDataPointCoords returns until the next render.
 *
 * Colour table, PerfColors ordinal: RGB (other ordinals are black)
 *   0 White FFFFFF      5 LightRed FF8080     10 DarkGreen 006400   15 Orange FFA500
 *   1 LightGray C0C0C0  6 Red FF0000          11 LightBlue 80A0FF   16 Purple 800080
 *   2 Gray 808080       7 DarkRed 800000      12 Blue 0000FF        17 Violet EE82EE
 *   3 DarkGray 404040   8 LightGreen 80FF80   13 DarkBlue 000080    18 Magenta FF00FF
 *   4 Black 000000      9 Green 00C000        14 Yellow FFFF00      19 Brown 8B4513
 */
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <zlib.h>

#include "stub_status.h"

static const unsigned char COLOURS[20][3] = {
	{0xFF, 0xFF, 0xFF}, {0xC0, 0xC0, 0xC0}, {0x80, 0x80, 0x80}, {0x40, 0x40, 0x40}, {0x00, 0x00, 0x00},
	{0xFF, 0x80, 0x80}, {0xFF, 0x00, 0x00}, {0x80, 0x00, 0x00}, {0x80, 0xFF, 0x80}, {0x00, 0xC0, 0x00},
	{0x00, 0x64, 0x00}, {0x80, 0xA0, 0xFF}, {0x00, 0x00, 0xFF}, {0x00, 0x00, 0x80}, {0xFF, 0xFF, 0x00},
	{0xFF, 0xA5, 0x00}, {0x80, 0x00, 0x80}, {0xEE, 0x82, 0xEE}, {0xFF, 0x00, 0xFF}, {0x8B, 0x45, 0x13},
};

static const unsigned char *colour(int ordinal)
{
	static const unsigned char black[3] = {0, 0, 0};
	return ordinal >= 0 && ordinal < 20 ? COLOURS[ordinal] : black;
}

enum { T_NONE, T_LINE, T_STAIRLINE, T_BAR, T_STACKED, T_HBAR, T_AREA, T_STAIRAREA, T_PIE };

static const struct { const char *name; int kind; } TYPES[] = {
	{"line", T_LINE}, {"stairLine", T_STAIRLINE}, {"bar", T_BAR}, {"bdlBar", T_BAR},
	{"candle", T_BAR}, {"stackedBar", T_STACKED}, {"stackedBdlBar", T_STACKED}, {"hBar", T_HBAR},
	{"area", T_AREA}, {"stairArea", T_STAIRAREA}, {"pie", T_PIE},
};

typedef struct { double *v; int n, cap; } DList;     /* a gap is NAN */

typedef struct {
	int lower, colour, width, offset, kind;
	char *type;
	DList values;
} Series;

typedef struct { char kind; double xa, ya, xb, yb; int width, colour; } Line;

typedef struct { int has_min, has_max, log; double min, max; } Axis;

typedef struct {
	int w, h, export_xml, grid_front;
	int hgrid, hgrid_colour, vgrid, vgrid_colour;
	int points, bg, wall;
	int grad_active, grad[3], name_range;
	char *grad_dir, *format;
	DList pie;
	Axis axis[2];                   /* 0 upper, 1 lower */
	Series *series; int nseries;
	Line *lines; int nlines;
	char *xml; size_t xml_len;      /* from the last render */
} Chart;

/* ---- handles ---------------------------------------------------------------------------- */

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static struct Slot { int id; Chart *c; } *slots;
static int nslots, cap_slots, next_id = 1;

/* Locks the table and returns the chart of handle h, or NULL; always pair with put(). */
static Chart *get(jint h)
{
	pthread_mutex_lock(&mutex);
	for (int i = 0; h != 0 && i < nslots; i++)
		if (slots[i].id == h)
			return slots[i].c;
	return NULL;
}

static void put(void)
{
	pthread_mutex_unlock(&mutex);
}

static locale_t c_locale(void)  /* called with the mutex held */
{
	static locale_t loc;
	if (loc == (locale_t)0)
		loc = newlocale(LC_ALL_MASK, "C", (locale_t)0);
	return loc;
}

static void *grow(void *p, int n, int *cap, size_t size)
{
	if (n < *cap)
		return p;
	int c = *cap ? *cap * 2 : 8;
	void *q = realloc(p, (size_t)c * size);
	if (q != NULL)
		*cap = c;
	return q;
}

static void dpush(DList *l, double v)
{
	double *q = grow(l->v, l->n, &l->cap, sizeof *q);
	if (q == NULL)
		return;
	l->v = q;
	l->v[l->n++] = v;
}

static int is_blank(char c) { return c == ' ' || c == '\t' || c == '\r' || c == '\n'; }
static int is_sep(char c) { return c == ';' || c == ','; }

/* Splits a list on ';', ',' or blanks; a word that is not a number, or an empty field between
 * two ';' or ',', is a gap (NAN). */
static void parse_list(const char *s, DList *out)
{
	const char *p = s;
	out->n = 0;
	for (;;) {
		while (is_blank(*p))
			p++;
		if (*p == '\0')
			break;
		double v = NAN;
		if (!is_sep(*p)) {
			const char *b = p;
			while (*p && !is_sep(*p) && !is_blank(*p))
				p++;
			char tok[64], *end;
			size_t n = (size_t)(p - b);
			if (n < sizeof tok) {
				memcpy(tok, b, n);
				tok[n] = '\0';
				double d = strtod_l(tok, &end, c_locale());
				if (end != tok && *end == '\0' && isfinite(d))
					v = d;
			}
			while (is_blank(*p))
				p++;
		}
		if (is_sep(*p))
			p++;
		dpush(out, v);
	}
}

/* ---- raster ----------------------------------------------------------------------------- */

typedef struct { int x0, y0, x1, y1; double lo, hi; int log, on; } Plot;   /* x1, y1 exclusive */

typedef struct { int w, h; unsigned char *px; int cx0, cy0, cx1, cy1; } Img;

static void clip_to(Img *im, int x0, int y0, int x1, int y1)
{
	im->cx0 = x0 < 0 ? 0 : x0;
	im->cy0 = y0 < 0 ? 0 : y0;
	im->cx1 = x1 > im->w ? im->w : x1;
	im->cy1 = y1 > im->h ? im->h : y1;
}

/* Fills the pixels x0 <= x < x1, y0 <= y < y1 that lie in the clip rectangle. */
static void fill(Img *im, int x0, int y0, int x1, int y1, const unsigned char *c)
{
	if (x0 < im->cx0) x0 = im->cx0;
	if (y0 < im->cy0) y0 = im->cy0;
	if (x1 > im->cx1) x1 = im->cx1;
	if (y1 > im->cy1) y1 = im->cy1;
	for (int y = y0; y < y1; y++)
		for (int x = x0; x < x1; x++)
			memcpy(im->px + ((size_t)y * im->w + x) * 3, c, 3);
}

/* Fills the pixels between two rows (both included) in the columns x0 <= x < x1. */
static void fill_span(Img *im, int x0, int x1, double ya, double yb, const unsigned char *c)
{
	int a = (int)lround(ya), b = (int)lround(yb);
	fill(im, x0, a < b ? a : b, x1, (a < b ? b : a) + 1, c);
}

static void stamp(Img *im, double x, double y, int w, const unsigned char *c)
{
	int ix = (int)lround(x) - (w - 1) / 2, iy = (int)lround(y) - (w - 1) / 2;
	fill(im, ix, iy, ix + w, iy + w, c);
}

static void segment(Img *im, double xa, double ya, double xb, double yb, int w, const unsigned char *c)
{
	double dx = xb - xa, dy = yb - ya;
	double len = fabs(dx) > fabs(dy) ? fabs(dx) : fabs(dy);
	int steps = len > 100000 ? 100000 : (int)ceil(len);
	for (int k = 0; k <= steps; k++) {
		double t = steps ? (double)k / steps : 0;
		stamp(im, xa + t * dx, ya + t * dy, w, c);
	}
}

/* ---- axes ------------------------------------------------------------------------------- */

static int usable(const Plot *p, double v)
{
	return !isnan(v) && (!p->log || v > 0);
}

static double frac(const Plot *p, double v)
{
	if (p->log)
		return (log10(v) - log10(p->lo)) / (log10(p->hi) - log10(p->lo));
	return (v - p->lo) / (p->hi - p->lo);
}

/* Pixel row of a value; with a logarithmic axis a value <= 0 lies just under the plot. */
static double value_y(const Plot *p, double v)
{
	if (!usable(p, v))
		return p->y1;
	return p->y1 - 1 - frac(p, v) * (p->y1 - p->y0 - 1);
}

static double value_x(const Plot *p, double v)
{
	if (!usable(p, v))
		return p->x0 - 1;
	return p->x0 + frac(p, v) * (p->x1 - p->x0 - 1);
}

static double point_x(const Plot *p, int n, double i)
{
	return p->x0 + (i + 0.5) * (p->x1 - p->x0) / n;
}

/* The value bars and areas stand on: 0, or the axis end nearest to it. */
static double base_value(const Plot *p)
{
	return p->log || p->lo > 0 ? p->lo : p->hi < 0 ? p->hi : 0;
}

static int number_of_points(const Chart *c)
{
	if (c->points > 0)
		return c->points;
	int n = 1;
	for (int i = 0; i < c->nseries; i++)
		if (c->series[i].values.n + c->series[i].offset > n)
			n = c->series[i].values.n + c->series[i].offset;
	return n;
}

/* Sets the value range of the chart at position pos from its limits, else from its data. */
static void value_range(const Chart *c, int pos, int n, Plot *p)
{
	const Axis *a = &c->axis[pos];
	double lo = a->log ? INFINITY : 0, hi = a->log ? -INFINITY : 0;
	double *stack = calloc((size_t)n, sizeof *stack);
	p->log = a->log;
	for (int i = 0; i < c->nseries; i++) {
		const Series *s = &c->series[i];
		if (s->lower != pos || s->kind == T_NONE || s->kind == T_PIE)
			continue;
		for (int k = 0; k < s->values.n; k++) {
			int j = k + s->offset;
			double v = s->values.v[k];
			if (j < 0 || j >= n || !usable(p, v))
				continue;
			if (s->kind == T_STACKED && stack != NULL)
				v = stack[j] += v;
			if (v < lo) lo = v;
			if (v > hi) hi = v;
		}
	}
	free(stack);
	if (lo > hi)
		lo = 1, hi = 10;
	if (a->has_min && (!a->log || a->min > 0))
		lo = a->min;
	if (a->has_max && (!a->log || a->max > 0))
		hi = a->max;
	if (hi <= lo)
		hi = a->log ? lo * 10 : lo + 1;
	p->lo = lo;
	p->hi = hi;
}

/* ---- drawing ---------------------------------------------------------------------------- */

static void wall(Img *im, const Chart *c, const Plot *p)
{
	if (!c->grad_active) {
		fill(im, p->x0, p->y0, p->x1, p->y1, colour(c->wall));
		return;
	}
	char d[64];
	int i = 0;
	for (const char *s = c->grad_dir ? c->grad_dir : ""; *s && i < 63; s++)
		d[i++] = (char)((*s >= 'A' && *s <= 'Z') ? *s + 32 : *s);
	d[i] = '\0';
	const char *l = strstr(d, "left"), *r = strstr(d, "right"), *t = strstr(d, "top"), *b = strstr(d, "bottom");
	int across = l || r || strstr(d, "horiz"), reverse = across ? r && (!l || r < l) : b && (!t || b < t);
	int len = across ? p->x1 - p->x0 : p->y1 - p->y0;
	for (int k = 0; k < len; k++) {
		double f = len > 1 ? (double)k / (len - 1) : 0;
		if (reverse)
			f = 1 - f;
		const unsigned char *from = colour(c->grad[f < 0.5 ? 0 : 1]), *to = colour(c->grad[f < 0.5 ? 1 : 2]);
		double g = f < 0.5 ? f * 2 : (f - 0.5) * 2;
		unsigned char rgb[3];
		for (int ch = 0; ch < 3; ch++)
			rgb[ch] = (unsigned char)lround(from[ch] + (to[ch] - from[ch]) * g);
		if (across)
			fill(im, p->x0 + k, p->y0, p->x0 + k + 1, p->y1, rgb);
		else
			fill(im, p->x0, p->y0 + k, p->x1, p->y0 + k + 1, rgb);
	}
}

static void grid(Img *im, const Chart *c, const Plot *p, int n)
{
	if (c->hgrid) {
		const unsigned char *col = colour(c->hgrid_colour);
		if (p->log) {
			for (double e = floor(log10(p->lo)); e <= ceil(log10(p->hi)); e++) {
				double v = pow(10, e);
				if (v >= p->lo && v <= p->hi)
					fill_span(im, p->x0, p->x1, value_y(p, v), value_y(p, v), col);
			}
		} else {
			double raw = (p->hi - p->lo) / 5, e = pow(10, floor(log10(raw))), f = raw / e;
			double step = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * e;
			double first = ceil(p->lo / step) * step;
			for (int k = 0; k <= 100 && first + k * step <= p->hi + step * 1e-9; k++)
				fill_span(im, p->x0, p->x1, value_y(p, first + k * step), value_y(p, first + k * step), col);
		}
	}
	if (c->vgrid) {
		int step = c->name_range > 0 ? c->name_range : (n + 9) / 10;
		for (int j = 0; j < n; j += step) {
			int x = (int)lround(point_x(p, n, j));
			fill(im, x, p->y0, x + 1, p->y1, colour(c->vgrid_colour));
		}
	}
}

typedef struct { char *s; size_t n, cap; int failed; } Buf;

static void out(Buf *b, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int len = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	if (b->failed || len < 0)
		return;
	if (b->n + (size_t)len + 1 > b->cap) {
		size_t cap = (b->n + (size_t)len + 1) * 2;
		char *s = realloc(b->s, cap);
		if (s == NULL) {
			b->failed = 1;
			return;
		}
		b->s = s;
		b->cap = cap;
	}
	va_start(ap, fmt);
	vsnprintf(b->s + b->n, (size_t)len + 1, fmt, ap);
	va_end(ap);
	b->n += (size_t)len;
}

static void xml_point(Buf *x, int j, double v, double px, double py)
{
	if (x != NULL)
		out(x, "    <point index=\"%d\" value=\"%.15g\" x=\"%ld\" y=\"%ld\"/>\n", j, v, lround(px), lround(py));
}

static void pie(Img *im, const Chart *c, const Series *s, const Plot *p, int n, Buf *x)
{
	double sum = 0;
	for (int k = 0; k < s->values.n; k++)
		if (k + s->offset >= 0 && k + s->offset < n && s->values.v[k] > 0)
			sum += s->values.v[k];
	if (sum <= 0)
		return;
	double cx = (p->x0 + p->x1 - 1) / 2.0, cy = (p->y0 + p->y1 - 1) / 2.0;
	double r = 0.45 * ((p->x1 - p->x0) < (p->y1 - p->y0) ? (p->x1 - p->x0) : (p->y1 - p->y0));
	double start = 0;
	for (int k = 0; k < s->values.n; k++) {
		int j = k + s->offset;
		double v = s->values.v[k];
		if (j < 0 || j >= n || !(v > 0))
			continue;
		double a0 = start / sum * 2 * M_PI, a1 = (start + v) / sum * 2 * M_PI, mid = (a0 + a1) / 2;
		start += v;
		double pc = c->pie.n > 0 ? c->pie.v[k % c->pie.n] : (s->colour + k) % 20;
		const unsigned char *col = colour(isnan(pc) || pc < 0 || pc > 19 ? -1 : (int)pc);
		for (int y = (int)floor(cy - r); y <= (int)ceil(cy + r); y++)
			for (int xx = (int)floor(cx - r); xx <= (int)ceil(cx + r); xx++) {
				double dx = xx - cx, dy = y - cy;
				if (dx * dx + dy * dy > r * r)
					continue;
				double a = atan2(dx, -dy);
				if (a < 0)
					a += 2 * M_PI;
				if (a >= a0 && a < a1)
					fill(im, xx, y, xx + 1, y + 1, col);
			}
		xml_point(x, j, v, cx + sin(mid) * r / 2, cy - cos(mid) * r / 2);
	}
}

/* Draws the series of the chart at position pos into its plot p. */
static void draw_series(Img *im, const Chart *c, int pos, const Plot *p, int n, Buf *x)
{
	int bars = 0, hbars = 0, stacked = 0;   /* bar slots: one a bar series, one for all stacked */
	for (int i = 0; i < c->nseries; i++) {
		const Series *s = &c->series[i];
		if (s->lower != pos)
			continue;
		bars += s->kind == T_BAR || (s->kind == T_STACKED && !stacked++);
		hbars += s->kind == T_HBAR;
	}
	double *stack = calloc((size_t)n, sizeof *stack);
	if (stack == NULL)
		return;
	double band = (double)(p->x1 - p->x0) / n, row = (double)(p->y1 - p->y0) / n;
	double base = base_value(p), base_y = value_y(p, base), base_x = value_x(p, base);
	int bar = 0, hbar = 0, stacked_slot = -1;
	for (int i = 0; i < c->nseries; i++) {
		const Series *s = &c->series[i];
		if (s->lower != pos || s->kind == T_NONE)
			continue;
		const unsigned char *col = colour(s->colour);
		int lw = s->width < 1 ? 1 : s->width;
		if (s->kind == T_STACKED && stacked_slot < 0)
			stacked_slot = bar++;
		int slot = s->kind == T_STACKED ? stacked_slot : s->kind == T_BAR ? bar++ : s->kind == T_HBAR ? hbar++ : 0;
		if (x != NULL)
			out(x, "  <series index=\"%d\" position=\"%s\" type=\"%s\">\n", i, pos ? "lower" : "upper", s->type);
		if (s->kind == T_PIE)
			pie(im, c, s, p, n, x);
		int prev = -2;            /* point of the previous drawn value */
		double prev_x = 0, prev_y = 0;
		for (int k = 0; k < s->values.n && s->kind != T_PIE; k++) {
			int j = k + s->offset;
			double v = s->values.v[k];
			if (j < 0 || j >= n || !usable(p, v))
				continue;
			double px = point_x(p, n, j), py = value_y(p, v);
			int left = (int)lround(p->x0 + j * band), right = (int)lround(p->x0 + (j + 1) * band);
			switch (s->kind) {
			case T_LINE:
				stamp(im, px, py, lw, col);
				if (prev == j - 1)
					segment(im, prev_x, prev_y, px, py, lw, col);
				break;
			case T_STAIRLINE:
				segment(im, left, py, right - 1, py, lw, col);
				if (prev == j - 1)
					segment(im, left, prev_y, left, py, lw, col);
				break;
			case T_AREA:
				if (prev == j - 1) {
					for (int cx = (int)lround(prev_x); cx <= (int)lround(px); cx++)
						fill_span(im, cx, cx + 1, prev_y + (py - prev_y) * (cx - prev_x) / (px - prev_x), base_y, col);
				} else {
					fill_span(im, (int)lround(px), (int)lround(px) + 1, py, base_y, col);
				}
				break;
			case T_STAIRAREA:
				fill_span(im, left, right, py, base_y, col);
				break;
			case T_BAR:
			case T_STACKED: {
				double width = 0.7 * band / bars, x0 = px - 0.35 * band + slot * width;
				double y0 = base_y;
				int below = s->kind == T_STACKED && stack[j] != 0;   /* the segment below keeps its top row */
				if (below)
					y0 = value_y(p, stack[j]);
				if (s->kind == T_STACKED)
					py = value_y(p, stack[j] += v);
				int a = (int)lround(x0), b = (int)lround(x0 + width), ya = (int)lround(py), yb = (int)lround(y0);
				fill(im, a, ya < yb ? ya : yb + below, b > a ? b : a + 1, ya < yb ? yb + 1 - below : ya + 1, col);
				px = x0 + width / 2;
				break;
			}
			case T_HBAR: {
				double height = 0.7 * row / hbars, y0 = p->y0 + (j + 0.15) * row + slot * height;
				int a = (int)lround(y0), b = (int)lround(y0 + height);
				double vx = value_x(p, v);
				int l = (int)lround(vx < base_x ? vx : base_x), r = (int)lround(vx < base_x ? base_x : vx);
				fill(im, l, a, r + 1, b > a ? b : a + 1, col);
				px = vx;
				py = y0 + height / 2;
				break;
			}
			}
			xml_point(x, j, v, px, py);
			prev = j;
			prev_x = px;
			prev_y = py;
		}
		if (x != NULL)
			out(x, "  </series>\n");
	}
	free(stack);
}

static void draw(Img *im, const Chart *c, Buf *x)
{
	int w = im->w, h = im->h, n = number_of_points(c), lower = 0;
	for (int i = 0; i < c->nseries; i++)
		lower |= c->series[i].lower;
	int ml = w / 10 < 40 ? w / 10 : 40, mr = w / 20 < 15 ? w / 20 : 15;
	int mt = h / 20 < 15 ? h / 20 : 15, mb = h / 10 < 30 ? h / 10 : 30, gap = h / 15 < 20 ? h / 15 : 20;
	Plot plots[2];
	memset(plots, 0, sizeof plots);
	for (int pos = 0; pos < 2; pos++) {
		Plot *p = &plots[pos];
		p->on = pos == 0 || lower;
		p->x0 = ml;
		p->x1 = w - mr;
		int avail = h - mt - mb - (lower ? gap : 0), upper_h = lower ? avail * 6 / 10 : avail;
		p->y0 = pos == 0 ? mt : mt + upper_h + gap;
		p->y1 = pos == 0 ? mt + upper_h : h - mb;
		if (p->x1 <= p->x0) p->x1 = p->x0 + 1;
		if (p->y1 <= p->y0) p->y1 = p->y0 + 1;
		value_range(c, pos, n, p);
	}
	clip_to(im, 0, 0, w, h);
	fill(im, 0, 0, w, h, colour(c->bg));
	for (int pos = 0; pos < 2; pos++) {
		Plot *p = &plots[pos];
		if (!p->on)
			continue;
		clip_to(im, p->x0, p->y0, p->x1, p->y1);
		wall(im, c, p);
		if (!c->grid_front)
			grid(im, c, p, n);
		draw_series(im, c, pos, p, n, x);
		if (c->grid_front)
			grid(im, c, p, n);
		for (int i = 0; i < c->nlines; i++) {
			const Line *l = &c->lines[i];
			int lw = l->width < 1 ? 1 : l->width;
			const unsigned char *col = colour(l->colour);
			if (l->kind == 'v') {
				double lx = point_x(p, n, l->xa);
				segment(im, lx, p->y0, lx, p->y1 - 1, lw, col);
			} else if (pos == 0 && l->kind == 'h' && usable(p, l->ya)) {
				double ly = value_y(p, l->ya);
				segment(im, p->x0, ly, p->x1 - 1, ly, lw, col);
			} else if (pos == 0 && l->kind == 'c' && usable(p, l->ya) && usable(p, l->yb)) {
				segment(im, point_x(p, n, l->xa), value_y(p, l->ya), point_x(p, n, l->xb), value_y(p, l->yb), lw, col);
			}
		}
	}
}

/* ---- image files ------------------------------------------------------------------------ */

static unsigned char *be32(unsigned char *p, unsigned long v)
{
	p[0] = (unsigned char)(v >> 24); p[1] = (unsigned char)(v >> 16);
	p[2] = (unsigned char)(v >> 8); p[3] = (unsigned char)v;
	return p + 4;
}

static unsigned char *le(unsigned char *p, unsigned long v, int bytes)
{
	for (int i = 0; i < bytes; i++)
		*p++ = (unsigned char)(v >> (8 * i));
	return p;
}

static unsigned char *chunk(unsigned char *p, const char *type, const unsigned char *data, size_t len)
{
	p = be32(p, len);
	memcpy(p, type, 4);
	if (len)
		memcpy(p + 4, data, len);
	unsigned long crc = crc32(crc32(0L, Z_NULL, 0), p, (uInt)(len + 4));
	return be32(p + 4 + len, crc);
}

static unsigned char *encode_png(const Img *im, size_t *size)
{
	size_t stride = (size_t)im->w * 3 + 1, raw_len = stride * im->h;
	unsigned char *raw = malloc(raw_len);
	uLongf zlen = compressBound(raw_len);
	unsigned char *z = malloc(zlen), *png = NULL;
	if (raw != NULL && z != NULL) {
		for (int y = 0; y < im->h; y++) {
			raw[y * stride] = 0;
			memcpy(raw + y * stride + 1, im->px + (size_t)y * im->w * 3, (size_t)im->w * 3);
		}
		if (compress2(z, &zlen, raw, raw_len, 6) == Z_OK && (png = malloc(8 + 25 + 12 + zlen + 12)) != NULL) {
			unsigned char ihdr[13], *p = png;
			be32(be32(ihdr, im->w), im->h);
			memcpy(ihdr + 8, "\x08\x02\x00\x00\x00", 5);   /* 8 bits, RGB, deflate, no filter, no interlace */
			memcpy(p, "\x89PNG\r\n\x1a\n", 8);
			p = chunk(p + 8, "IHDR", ihdr, 13);
			p = chunk(p, "IDAT", z, zlen);
			p = chunk(p, "IEND", NULL, 0);
			*size = (size_t)(p - png);
		}
	}
	free(raw);
	free(z);
	return png;
}

static unsigned char *encode_bmp(const Img *im, size_t *size)
{
	size_t stride = ((size_t)im->w * 3 + 3) & ~(size_t)3, data = stride * im->h;
	unsigned char *bmp = calloc(1, 54 + data), *p = bmp;
	if (bmp == NULL)
		return NULL;
	*p++ = 'B';
	*p++ = 'M';
	p = le(le(le(p, 54 + data, 4), 0, 4), 54, 4);
	p = le(le(le(le(le(p, 40, 4), im->w, 4), im->h, 4), 1, 2), 24, 2);          /* rows bottom up */
	p = le(le(le(le(le(le(p, 0, 4), data, 4), 2835, 4), 2835, 4), 0, 4), 0, 4);
	for (int y = 0; y < im->h; y++)
		for (int x = 0; x < im->w; x++) {
			const unsigned char *s = im->px + ((size_t)(im->h - 1 - y) * im->w + x) * 3;
			unsigned char *d = p + y * stride + x * 3;
			d[0] = s[2];
			d[1] = s[1];
			d[2] = s[0];
		}
	*size = 54 + data;
	return bmp;
}

/* ---- JNI -------------------------------------------------------------------------------- */

static jbyteArray bytes(JNIEnv *env, const void *data, size_t len)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
	if (a != NULL && len > 0)
		(*env)->SetByteArrayRegion(env, a, 0, (jsize)len, (const jbyte *)data);
	return a;
}

static void free_chart(Chart *c)
{
	for (int i = 0; i < c->nseries; i++) {
		Series *s = &c->series[i];
		free(s->type); free(s->values.v);
	}
	free(c->series); free(c->lines); free(c->pie.v); free(c->xml); free(c->grad_dir); free(c->format);
	free(c);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_velbetia_core_chartengine_ChartEngineBridge_chart##name
#define SET_INT(name, field) FN(void, name)(JNIEnv *env, jobject o, jint h, jint v) \
	{ Chart *c = get(h); if (c) { c->field = v; } put(); }
#define SET_BOOL(name, field) FN(void, name)(JNIEnv *env, jobject o, jint h, jboolean v) \
	{ Chart *c = get(h); if (c) { c->field = v != JNI_FALSE; } put(); }
/* A null string sets NULL, which the readers take as empty. */
#define SET_STR(name, field) FN(void, name)(JNIEnv *env, jobject o, jint h, jstring s) \
	{ char *v = stub_jstr(env, s); Chart *c = get(h); \
	  if (c && (v || !s)) { free(c->field); c->field = v; v = NULL; } put(); free(v); }
#define SET_LIMIT(name, pos, which) FN(void, name)(JNIEnv *env, jobject o, jint h, jint v) \
	{ Chart *c = get(h); if (c) { c->axis[pos].which = v; c->axis[pos].has_##which = 1; } put(); }
#define SET_SCALE(name, pos) FN(void, name)(JNIEnv *env, jobject o, jint h, jstring s) \
	{ char *v = stub_jstr(env, s); Chart *c = get(h); \
	  if (c && (v || !s)) { c->axis[pos].log = v && strcasecmp(v, "logarithmic") == 0; } put(); free(v); }
#define IGNORED(name, ...) FN(void, name)(JNIEnv *env, jobject o, jint h, __VA_ARGS__) {}

FN(jint, Init)(JNIEnv *env, jobject o)
{
	Chart *c = calloc(1, sizeof *c);
	if (c == NULL)
		return 0;
	c->w = 400;
	c->h = 300;
	c->hgrid_colour = c->vgrid_colour = 1;
	pthread_mutex_lock(&mutex);
	struct Slot *s = grow(slots, nslots, &cap_slots, sizeof *s);
	int id = 0;
	if (s != NULL) {
		slots = s;
		id = next_id++;
		if (next_id <= 0)
			next_id = 1;
		slots[nslots].id = id;
		slots[nslots++].c = c;
	}
	put();
	if (id == 0)
		free(c);
	return id;
}

FN(void, Shutdown)(JNIEnv *env, jobject o, jint h)
{
	Chart *c = get(h);
	for (int i = 0; c != NULL && i < nslots; i++)
		if (slots[i].id == h) {
			slots[i] = slots[--nslots];
			free_chart(c);
			break;
		}
	put();
}

SET_INT(SetHeight, h)
SET_INT(SetWidth, w)
IGNORED(SetView3D, jboolean mode)
SET_BOOL(SetExportXMLDataPointCoords, export_xml)
SET_BOOL(SetGridToFront, grid_front)
SET_BOOL(SetHorizontalGrid, hgrid)
IGNORED(SetHorizontalGridLineStyle, jstring style)
SET_INT(SetHorizontalGridColour, hgrid_colour)
SET_BOOL(SetVerticalGrid, vgrid)
IGNORED(SetVerticalGridLineStyle, jstring style)
SET_INT(SetVerticalGridColour, vgrid_colour)
SET_INT(SetNrOfPoints, points)
IGNORED(SetNames, jstring names)
IGNORED(SetNames2, jstring names, jint angle)
IGNORED(SetUpperSeries, jint count)
IGNORED(SetLowerSeries, jint count)
SET_SCALE(SetLowerScale, 1)
SET_SCALE(SetUpperScale, 0)
IGNORED(SetLegend, jboolean mode)
IGNORED(SetLegendItemCount, jint count)
IGNORED(AddLegendItem, jint colour, jstring name)
SET_LIMIT(SetUpperMaximum, 0, max)
SET_LIMIT(SetUpperMinimum, 0, min)
SET_LIMIT(SetLowerMaximum, 1, max)
SET_LIMIT(SetLowerMinimum, 1, min)
IGNORED(SetLabelFontSize, jint size)
IGNORED(SetTitleFontSize, jint size)
IGNORED(SetXTitle, jstring title)
IGNORED(SetYTitle, jchar position, jstring title)
SET_INT(SetBgColour, bg)
SET_INT(SetWallColour, wall)
SET_BOOL(SetBackWallGradientActive, grad_active)
SET_STR(SetBackWallGradientDirection, grad_dir)
SET_STR(SetStreamExportFormat, format)
IGNORED(SetLineCount, jint count)
SET_INT(SetNameRange, name_range)

FN(void, SetPieColours)(JNIEnv *env, jobject o, jint h, jstring colours)
{
	char *v = stub_jstr(env, colours);
	Chart *c = get(h);
	if (c && (v || !colours))
		parse_list(v ? v : "", &c->pie);
	put();
	free(v);
}

FN(void, SetBackWallGradientColours)(JNIEnv *env, jobject o, jint h, jint start, jint mid, jint end)
{
	Chart *c = get(h);
	if (c) {
		c->grad[0] = start;
		c->grad[1] = mid;
		c->grad[2] = end;
	}
	put();
}

/* A null type or value list reads as empty. */
static void add_series(JNIEnv *env, jint h, jchar position, jint colour, jint width, jint offset,
                       jstring type, jstring values)
{
	Series s = {0};
	s.lower = position == 'l';
	s.colour = colour;
	s.width = width;
	s.offset = offset;
	s.type = type ? stub_jstr(env, type) : strdup("");
	char *text = values ? stub_jstr(env, values) : strdup("");
	for (size_t i = 0; s.type && i < sizeof TYPES / sizeof TYPES[0]; i++)
		if (strcmp(s.type, TYPES[i].name) == 0)
			s.kind = TYPES[i].kind;
	Chart *c = get(h);
	Series *list = NULL;
	if (c && s.type && text && (list = realloc(c->series, (c->nseries + 1) * sizeof *list)) != NULL) {
		parse_list(text, &s.values);
		c->series = list;
		c->series[c->nseries++] = s;
	}
	put();
	if (list == NULL)
		free(s.type);
	free(text);
}

FN(void, AddSeries)(JNIEnv *env, jobject o, jint h, jchar position, jint colour, jint width, jint offset,
                    jstring type, jstring fill, jint transparency, jstring values)
{
	add_series(env, h, position, colour, width, offset, type, values);
}

FN(void, AddSeries2)(JNIEnv *env, jobject o, jint h, jchar position, jint colour, jint width, jboolean border,
                     jint offset, jstring type, jstring fill, jint transparency, jstring values)
{
	add_series(env, h, position, colour, width, offset, type, values);
}

FN(void, AddSeriesEx)(JNIEnv *env, jobject o, jint h, jchar position, jint colour, jint width, jboolean border,
                      jint offset, jstring type, jstring fill, jint transparency, jstring values,
                      jstring colours, jstring options)
{
	add_series(env, h, position, colour, width, offset, type, values);
}

static void add_line(jint h, char kind, double xa, double ya, double xb, double yb, jint width, jint colour)
{
	Line l = {kind, xa, ya, xb, yb, width, colour};
	Chart *c = get(h);
	Line *list;
	if (c && (list = realloc(c->lines, (c->nlines + 1) * sizeof *list)) != NULL) {
		c->lines = list;
		c->lines[c->nlines++] = l;
	}
	put();
}

FN(void, AddVerticalLine)(JNIEnv *env, jobject o, jint h, jdouble x, jint width, jstring style, jint colour)
{
	add_line(h, 'v', x, 0, x, 0, width, colour);
}

FN(void, AddHorizontalLine)(JNIEnv *env, jobject o, jint h, jdouble y, jint width, jstring style, jint colour)
{
	add_line(h, 'h', 0, y, 0, y, width, colour);
}

FN(void, AddCustomLine)(JNIEnv *env, jobject o, jint h, jdouble xa, jdouble ya, jdouble xb, jdouble yb,
                        jint width, jstring style, jint colour)
{
	add_line(h, 'c', xa, ya, xb, yb, width, colour);
}

FN(jbyteArray, Render)(JNIEnv *env, jobject o, jint h)
{
	Chart *c = get(h);
	if (c == NULL) {
		put();
		return NULL;
	}
	Img im = {0};
	im.w = c->w < 1 ? 1 : c->w > 8192 ? 8192 : c->w;
	im.h = c->h < 1 ? 1 : c->h > 8192 ? 8192 : c->h;
	im.px = malloc((size_t)im.w * im.h * 3);
	unsigned char *file = NULL;
	size_t size = 0;
	if (im.px != NULL) {
		Buf x = {0};
		locale_t old = uselocale(c_locale());
		if (c->export_xml)
			out(&x, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<chart width=\"%d\" height=\"%d\">\n", im.w, im.h);
		draw(&im, c, c->export_xml ? &x : NULL);
		if (c->export_xml)
			out(&x, "</chart>\n");
		uselocale(old);
		free(c->xml);
		c->xml = x.failed ? NULL : x.s;
		c->xml_len = x.failed ? 0 : x.n;
		if (x.failed)
			free(x.s);
		if (c->format != NULL && strcasecmp(c->format, "bmp") == 0)
			file = encode_bmp(&im, &size);
		else
			file = encode_png(&im, &size);
		free(im.px);
	}
	put();
	if (file == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "chart render: out of memory");
		return NULL;
	}
	jbyteArray a = bytes(env, file, size);
	free(file);
	return a;
}

FN(jbyteArray, GetXMLDataPointCoords)(JNIEnv *env, jobject o, jint h)
{
	Chart *c = get(h);
	char *copy = NULL;
	size_t len = 0;
	if (c != NULL && c->export_xml && c->xml != NULL && (copy = malloc(c->xml_len + 1)) != NULL) {
		memcpy(copy, c->xml, c->xml_len);
		len = c->xml_len;
	}
	put();
	jbyteArray a = bytes(env, copy, len);
	free(copy);
	return a;
}
